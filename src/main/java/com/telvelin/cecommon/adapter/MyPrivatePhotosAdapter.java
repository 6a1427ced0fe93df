/*
 * Shows the user's own private photos, each as a single image loaded with display options chosen
 * by the user's gender. A tap opens ViewPhotosActivity with the full photo list and the tapped
 * position, for a result. A long press asks for confirmation and then asks the server to delete
 * the photo. On success the profile is flagged for refresh and the photo is removed from the list
 * on the UI thread.
 */
package com.telvelin.cecommon.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telvelin.cecommon.CEOptionsConfig;
import com.telvelin.cecommon.DatingAppApplication;
import com.telvelin.cecommon.R;
import com.telvelin.cecommon.activity.CEMyPrivatePhotosActivity;
import com.telvelin.cecommon.activity.ViewPhotosActivity;
import com.telvelin.cecommon.data.CoreEnums;
import com.telvelin.cecommon.data.PrivatePhoto;
import com.telvelin.cecommon.server.IServerRequestHandler;
import com.telvelin.cecommon.server.ServerUtil;
import com.telvelin.cecommon.server.ServerUtil_UserV2;
import com.telvelin.cecommon.utils.MyProfileUtil;

public class MyPrivatePhotosAdapter extends BaseAdapter2<PrivatePhoto>{
    private Context context;
    private CEMyPrivatePhotosActivity activity;

    public MyPrivatePhotosAdapter(Context context) {
        super(context);
        this.context = context;
        // The context has to be a CEMyPrivatePhotosActivity; any other context makes this cast
        // throw ClassCastException at construction.
        activity = (CEMyPrivatePhotosActivity) context;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    /**
     * Read once when the adapter is created and used for the display options of every photo.
     */
    private CoreEnums.Gender placeHolderGender = MyProfileUtil.myGender();

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.ce_inflater_image_view_item, null);
            holder = new ViewHolder();
            holder.privatePhoto = (ImageView) view.findViewById(R.id.f_inflater_my_body_show_photo);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        String url = getItem(position).PhotoUrl;
        ImageLoader.getInstance().displayImage(url, holder.privatePhoto, CEOptionsConfig.optionForGender(placeHolderGender));

        // Listeners are set on every bind so a recycled view captures its current position, not
        // the one it had at inflation.
        holder.privatePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 2 is the value the activity's result callback receives for this
                // viewer.
                Intent intent = ViewPhotosActivity.newViewPhotosIntent(context, null,
                        dataList, null,
                        position);
                intent.putExtra("userId", MyProfileUtil.myId());
                activity.startActivityForResult(intent, 2);
            }
        });

        holder.privatePhoto.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                AlertDialog.Builder ad=new AlertDialog.Builder(context);
                ad.setMessage(R.string.are_you_delete);
                ad.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getItem runs when confirm is pressed, using the position captured at
                        // bind time.
                        deletePrivatePhoto(getItem(position));
                    }
                });

                ad.setNegativeButton(R.string.cancel, null);

                ad.show();
                // The long press is consumed, so the click listener does not also open the viewer.
                return true;
            }
        });
        return view;
    }

    public void deletePrivatePhoto(final PrivatePhoto privatePhoto) {
        ServerUtil_UserV2.DeletePrivatePhoto(privatePhoto.PhotoId, new IServerRequestHandler<ServerUtil.EmptyResult>() {
            @Override
            public void success(ServerUtil.EmptyResult data) {
                // Adapter data is changed and notified only on the UI thread, so the removal is
                // posted there regardless of the thread the callback runs on.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DatingAppApplication.getInstance().setNeedRefreshProfile(true);
                        // Removes the same instance that was passed to deletePrivatePhoto.
                        dataList.remove(privatePhoto);
                        MyPrivatePhotosAdapter.this.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void fail(Request request, @Nullable Response response, Exception e) {
            }
        },context);
    }

    private class ViewHolder{
        ImageView privatePhoto;
    }
}
