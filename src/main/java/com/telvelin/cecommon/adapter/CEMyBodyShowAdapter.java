/*
 * Lists the current user's own body-show posts, each with avatar, name, optional voice recording,
 * text, photo, date, like count and a delete button. Items come from BaseAdapter2's dataList
 * through getItem. Deleting asks for confirmation, then sends a server request; on success the
 * post is removed and the list refreshed on the UI thread of the hosting CEMyBodyShowActivity,
 * which the constructor requires the context to be. Tapping a photo opens the photo viewer over
 * the whole data list at that post's position.
 */
package com.telvelin.cecommon.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telvelin.cecommon.CEOptionsConfig;
import com.telvelin.cecommon.DatingAppApplication;
import com.telvelin.cecommon.R;
import com.telvelin.cecommon.activity.CEMyBodyShowActivity;
import com.telvelin.cecommon.activity.ViewPhotosActivity;
import com.telvelin.cecommon.customview.AudioPlayerView;
import com.telvelin.cecommon.data.BodyShow;
import com.telvelin.cecommon.data.CoreEnums;
import com.telvelin.cecommon.server.IServerRequestHandler;
import com.telvelin.cecommon.server.ServerUtil;
import com.telvelin.cecommon.server.ServerUtil_BodyShow;
import com.telvelin.cecommon.utils.MyProfileUtil;
import com.telvelin.cecommon.utils.StringUtil;
import com.telvelin.cecommon.utils.TimeUtil;

public class CEMyBodyShowAdapter extends BaseAdapter2<BodyShow> {

    private static final String TAG = CEMyBodyShowAdapter.class.getSimpleName();

    private Context context;
    /**
     * Read once when the adapter is created and used to choose placeholder options for every
     * avatar and photo, so every post uses the current user's gender options.
     */
    private CoreEnums.Gender myGender = MyProfileUtil.myGender();
    protected CEMyBodyShowActivity activity;

    private class ViewHolder {
        ImageView userHeadView;

        TextView userNameView;

        View recordingArea;       // 声音录音控件外层
        AudioPlayerView audioPlayerView;
        TextView bodyShowContentView;

        ImageView bodyShowPhotoView;

        TextView bodyShowDateView;

        TextView bodyShowDeleteButton;  // 删除按钮
        TextView bodyShowPraiseCountView;
        ImageView loveBodyShowButton;
    }

    public CEMyBodyShowAdapter(Context context) {
        super(context);
        this.context = context;
        // Throws ClassCastException if the context is not a CEMyBodyShowActivity; the delete
        // callback needs this activity for runOnUiThread.
        this.activity = (CEMyBodyShowActivity) context;
    }

    /**
     * Returning 0 leaves the layout's own like icon in place; subclasses override this to supply a
     * different drawable.
     */
    public int getLoveIconRes() { return 0; }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.ce_inflater_my_body_show_item, null);

            viewHolder.userHeadView = (ImageView) convertView.findViewById(R.id.ce_inflater_my_body_show_user_head);
            viewHolder.userNameView = (TextView) convertView.findViewById(R.id.ce_inflater_my_body_show_user_name);

            viewHolder.recordingArea = convertView.findViewById(R.id.ce_inflater_my_body_show_recording_player_area);
            viewHolder.audioPlayerView = (AudioPlayerView) convertView.findViewById(R.id.ce_inflater_my_body_show_recording_player);
            viewHolder.bodyShowContentView = (TextView) convertView.findViewById(R.id.ce_inflater_my_body_show_content);
            viewHolder.bodyShowPhotoView = (ImageView) convertView.findViewById(R.id.ce_inflater_my_body_show_photo);
            viewHolder.bodyShowDateView = (TextView) convertView.findViewById(R.id.ce_inflater_my_body_show_date);
            viewHolder.bodyShowDeleteButton = (TextView) convertView.findViewById(R.id.ce_inflater_my_body_show_delete_button);
            viewHolder.bodyShowPraiseCountView = (TextView) convertView.findViewById(R.id.ce_inflater_my_body_show_praise_count);
            viewHolder.loveBodyShowButton = (ImageView) convertView.findViewById(R.id.ce_inflater_my_body_show_praise_button);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final BodyShow bodyShow = getItem(position);

        ImageLoader.getInstance().displayImage(bodyShow.HeadIcon, viewHolder.userHeadView, CEOptionsConfig.optionForGender(myGender));
        viewHolder.userNameView.setText(bodyShow.UserName);

        // GONE rather than INVISIBLE, so posts without a recording take no space for the player.
        if (StringUtil.isNullOrEmpty(bodyShow.RecordingUrl)) {
            viewHolder.recordingArea.setVisibility(View.GONE);
        } else {
            viewHolder.recordingArea.setVisibility(View.VISIBLE);
            viewHolder.audioPlayerView.setAudioPath(bodyShow.RecordingUrl);
        }

        // Text is hidden both when it is null or empty and when StringUtil.isNotEdit reports it;
        // the photo below is checked with isNotEdit alone.
        if (StringUtil.isNullOrEmpty(bodyShow.Content) || StringUtil.isNotEdit(bodyShow.Content)) {
            viewHolder.bodyShowContentView.setVisibility(View.GONE);
        } else {
            viewHolder.bodyShowContentView.setVisibility(View.VISIBLE);
            viewHolder.bodyShowContentView.setText(bodyShow.Content);
        }

        if (StringUtil.isNotEdit(bodyShow.PhotoUrl)) {
            viewHolder.bodyShowPhotoView.setVisibility(View.GONE);
        } else {
            viewHolder.bodyShowPhotoView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(bodyShow.PhotoUrl, viewHolder.bodyShowPhotoView, CEOptionsConfig.optionForGender(myGender));
            // A new listener is set on each bind so the captured position always matches the post
            // now shown in a recycled row.
            viewHolder.bodyShowPhotoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The viewer receives the whole dataList plus this position, and the current
                    // user's id as the "userId" extra.
                    Intent intent = ViewPhotosActivity.newViewPhotosIntent(context, dataList, null, null, position);
                    intent.putExtra("userId", MyProfileUtil.myId());
                    context.startActivity(intent);
                }
            });
        }


        // The id goes through the button's tag as a boxed Long and is unboxed in the click, while
        // the final bodyShow reference is captured to remove the right item after the server
        // succeeds.
        viewHolder.bodyShowDeleteButton.setTag(bodyShow.BodyShowId);
        viewHolder.bodyShowDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final long bodyShowId = (Long) v.getTag();
                Log.d(TAG, "delete body show");

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(StringUtil.getString(R.string.are_you_delete));
                builder.setNegativeButton(R.string.cancel, null);
                builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ServerUtil_BodyShow.Delete(bodyShowId, new IServerRequestHandler<ServerUtil.EmptyResult>() {
                                    @Override
                                    public void success(ServerUtil.EmptyResult data) {
                                        // The adapter change and notify are posted to the
                                        // activity's UI thread, and the item is removed before
                                        // notifyDataSetChanged so the list view sees the shorter
                                        // count.
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Marks the profile as needing a refresh, since the
                                                // set of posts has just changed.
                                                DatingAppApplication.getInstance().setNeedRefreshProfile(true);
                                                CEMyBodyShowAdapter.this.deleteBodyShowFromAdapter(bodyShow);
                                                notifyDataSetChanged();
                                            }
                                        });
                                    }

                                    @Override
                                    public void fail(Request request, @Nullable Response response, Exception e) {
                                    }
                                }, context
                        );
                    }
                });
                builder.show();
            }
        });
        viewHolder.bodyShowDateView.setText(TimeUtil.getDashedDate(bodyShow.PublishTime));
        viewHolder.bodyShowPraiseCountView.setText(String.valueOf(bodyShow.LoveCount));

        viewHolder.loveBodyShowButton.setTag(bodyShow.BodyShowId);

        // If setting the subclass's drawable throws, the built-in praise icon is used instead.
        if (getLoveIconRes() != 0) {
            try {
                viewHolder.loveBodyShowButton.setImageResource(getLoveIconRes());
            } catch (Exception e) {
                viewHolder.loveBodyShowButton.setImageResource(R.drawable.ce_body_show_praise_icon);
            }
        }

        return convertView;
    }

    public void deleteBodyShowFromAdapter(BodyShow bodyShow) {
        // Uses the list's equality lookup; a post that is not in the list is ignored.
        if (dataList.contains(bodyShow)) {
            dataList.remove(bodyShow);
        }
    }
}
