/*
 * Lays out body-show posts two to a row, and each row view holds two slots that are each bound to
 * one post or hidden when the list runs out. Posts arrive through addData, which appends and
 * refreshes. A tap on a filled slot opens FUserDetailActivity for the post's author. Row views are
 * recycled through a list of two holders kept in the view's tag, so inflation and view lookup
 * happen once per row view.
 */
package com.telvelin.ceversionf.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvelin.cecommon.CEOptionsConfig;
import com.telvelin.cecommon.data.BodyShow;
import com.telvelin.cecommon.data.Member;
import com.makeramen.roundedimageview.RoundedImageView;
import com.telvelin.cecommon.utils.StringUtil;
import com.telvelin.cecommon.utils.ViewUtil;
import com.telvelin.ceversionf.R;
import com.telvelin.ceversionf.activity.FUserDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class BodyShowLineAdapter extends BaseAdapter implements View.OnClickListener {
    private static final String TAG = BodyShowLineAdapter.class.getSimpleName();
    private ArrayList<BodyShow> bodyshows = new ArrayList<BodyShow>();
    private Context context;
    private LayoutInflater inflater;
    private Activity activity;
    public static List<BodyShow> bodyShowsForIntent = null;
    public static List<Member> membersForIntent = null;

    /**
     * Inflater and resources come from the application context, while the activity is kept to
     * start the detail screen, since starting an activity from a non-activity context needs the
     * new-task flag.
     */
    public BodyShowLineAdapter(Activity context) {
        this.context = context.getApplicationContext();
        this.activity = context;
        this.inflater = LayoutInflater.from(context.getApplicationContext());
    }

    @Override
    public int getCount() {
        // two body shows per line
        return (int) Math.ceil(bodyshows.size() / 2.0);
    }

    @Override
    public BodyShow getItem(int position) {
        return bodyshows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Holders are per slot, not per row: index 0 is the first slot and index 1 the second.
        ArrayList<ViewHolder> holders = new ArrayList<ViewHolder>();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.c_bodyshow_line, null);
            // Slot numbers p run 0 and 1 for any row, e.g. row 3 covers posts 6 and 7, and p plus
            // one gives the slot view name c_bodyshow_line_1 or c_bodyshow_line_2, resolved
            // through ViewUtil.$id.
            for (int i = position * 2; i <= position * 2 + 1; ++i) {
                ViewHolder holder = new ViewHolder();
                int p = i - position * 2;

                View contentView = convertView.findViewById(ViewUtil.$id(context,
                        "c_bodyshow_line_" + (p + 1)));
                holder.contentView = contentView;
                holder.nameText = (TextView) contentView
                        .findViewById(R.id.c_bodyshow_item_name_text);
                holder.bodyshowText = (TextView) contentView
                        .findViewById(R.id.c_bodyshow_item_bodyshow_text);
                holder.bodyShowImageView = (ImageView) contentView
                        .findViewById(R.id.c_bodyshow_item_bodyshow_image);

                holder.headImageView = (RoundedImageView) contentView
                        .findViewById(R.id.c_bodyshow_item_head_image);

                holder.voiceIcon = contentView
                        .findViewById(R.id.c_bodyshow_item_voice_icon);
                
                holder.vipIconView =  (RoundedImageView) convertView
                        .findViewById(R.id.f_fragment_recommend_user_vip_icon);
                
                // Rounds the slot corners with half of the c_bodyshow_item_corner_radius
                // dimension.
                ViewUtil.setBackgroundCornerRounded(contentView,
                        context.getResources().getDimension(R.dimen.c_bodyshow_item_corner_radius) / 2f);
                holders.add(holder);
            }
            convertView.setTag(holders);
        } else {
            holders = (ArrayList<ViewHolder>) convertView.getTag();
        }

        // Binding runs on every call, fresh or recycled, so a reused row shows the posts for its
        // current position; e.g. 5 posts give 3 rows, and row 2 binds post 4 and hides its second
        // slot because index 5 is past the end.
        for (int i = position * 2; i <= position * 2 + 1; ++i) {
            int p = i - position * 2;
            holders.get(p).bodyshowIndex = i;
            setBodyShowView(holders.get(p), i < bodyshows.size() ? bodyshows.get(i) : null, i);
        }
        return convertView;
    }

    private void setBodyShowView(ViewHolder holder, final BodyShow bodyShow, final int index) {
        // INVISIBLE rather than GONE keeps the empty slot's space in the row layout.
        if (bodyShow == null) {
            holder.contentView.setVisibility(View.INVISIBLE);
        } else {
            holder.contentView.setVisibility(View.VISIBLE);

            // A new listener is set on each bind so that it captures the post now shown; it sets
            // the HeadIconLineAdapter extra to false and passes the post's UserId as MemberId.
            holder.contentView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.d(TAG, "position: " + index);
                    Intent intent = new Intent(activity, FUserDetailActivity.class);
                    intent.putExtra("HeadIconLineAdapter", false);
                    intent.putExtra("MemberId",
                                    bodyShow.UserId);
                    activity.startActivity(intent);
                }
            });
            
            holder.nameText.setText(bodyShow.UserName);

            holder.bodyshowText.setText(bodyShow.Content);

            ImageLoader.getInstance().displayImage(bodyShow.PhotoUrl, holder.bodyShowImageView,
                    CEOptionsConfig.c_GeneralDisplayImageOptionFemale);
            
            ImageLoader.getInstance().displayImage(bodyShow.HeadIcon, holder.headImageView,
                    CEOptionsConfig.c_GeneralDisplayImageOptionFemale);

            // The voice icon shows only when the post has a non-empty RecordingUrl; both branches
            // set visibility because a recycled slot keeps its old state.
            if (StringUtil.isNullOrEmpty(bodyShow.RecordingUrl)) {
                holder.voiceIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.voiceIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Appends and refreshes; a null page adds nothing. resetData only clears, so callers must call
     * notifyDataSetChanged after it.
     */
    public void addData(List<BodyShow> bodyShowsFragment) {
        if (bodyShowsFragment != null) {
            bodyshows.addAll(bodyShowsFragment);
        }
        notifyDataSetChanged();
    }

    public void resetData() {
        bodyshows.clear();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * One holder per slot; bodyshowIndex records the absolute post index last bound to that slot.
     */
    class ViewHolder {
        public View contentView;
        public TextView nameText;
        public TextView bodyshowText;
        public ImageView bodyShowImageView;
        public RoundedImageView headImageView;
        public View voiceIcon;
        public int bodyshowIndex;
        public RoundedImageView vipIconView;
    }
}
