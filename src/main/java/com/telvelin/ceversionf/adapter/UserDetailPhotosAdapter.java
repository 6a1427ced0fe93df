/*
 * Shows a user's photos in one grid: body show entries first, then private photo URLs, indexed as
 * a single run of positions. The constructor attaches the click listener to the grid. Both add
 * methods append to their list and post notifyDataSetChanged to the UI thread. Private cells show
 * a lock unless the viewer's VIP level is at least Diamond. Clicking one without that level opens
 * the purchase screen; any other click opens the photo viewer at the clicked position.
 */
package com.telvelin.ceversionf.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvelin.cecommon.CEOptionsConfig;
import com.telvelin.cecommon.activity.ViewPhotosActivity;
import com.telvelin.cecommon.customview.ExpandableGridView;
import com.telvelin.cecommon.data.BodyShowSummary;
import com.telvelin.cecommon.data.CoreEnums;
import com.telvelin.cecommon.storage.CEStorage;
import com.telvelin.cecommon.utils.MyProfileUtil;
import com.telvelin.ceversionf.R;
import com.telvelin.ceversionf.activity.BuyVipActivity;

import java.util.ArrayList;
import java.util.List;

public class UserDetailPhotosAdapter extends BaseAdapter {
    private static final String TAG = UserDetailPhotosAdapter.class.getSimpleName();
    private ArrayList<BodyShowSummary> bodyshows = new ArrayList<BodyShowSummary>();
    private ArrayList<String> privatePhotos = new ArrayList<String>();
    /**
     * Computed once in the constructor, so getView keeps drawing with the level read then. The
     * click listener reads the level again on every click.
     */
    boolean canSeePrivatePhoto;
    private ExpandableGridView gridView;
    private Context context;
    private Activity activity;
    private int gender;
    private long userId;


    public UserDetailPhotosAdapter(Activity activity,
                                   ExpandableGridView gridView, int gender, long userId){
        canSeePrivatePhoto = CEStorage.inst().getProfile().VipLevel >= CoreEnums.VipLevel.DiamondVip.val();
        this.activity = activity;
        this.context = activity;
        this.gridView = gridView;
        // itemClickListener is a field initializer, which runs before this constructor body, so it
        // is already set here.
        this.gridView.setOnItemClickListener(itemClickListener);
        this.gender = gender;
        this.userId = userId;
    }


    public void addBodyShows(
            final List<? extends BodyShowSummary> bodyshows) {
        // The list grows on the caller's thread while the refresh runs later on the UI thread.
        this.bodyshows.addAll(bodyshows);
        Log.d(TAG, "bodyshows: " + this.bodyshows);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    public void addPrivatePhotos(final List<String> privatePhotos) {
        this.privatePhotos.addAll(privatePhotos);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        Log.d(TAG, String.format("bodyshows.size:%d, private.size:%d ", bodyshows.size(), privatePhotos.size()));
        // Example: 3 body shows and 2 private photos give 5 cells, and positions 3 and 4 are
        // private.
        return bodyshows.size()+privatePhotos.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // getItem returns null, so cell data is always read from the two lists by position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No convertView is reused; each call inflates a fresh layout.
        View view = null;
        // body show photos come first, private photos after them
        if(position<bodyshows.size()){
            view = View.inflate(context, R.layout.f_inflater_image_view_item, null);
            ImageView bodyShowPhotoView = (ImageView) view.findViewById(R.id.f_inflater_my_body_show_photo);

            // Any gender value other than Female gets the male display options.
            ImageLoader.getInstance().displayImage(bodyshows.get(position).PhotoUrlIcon,
                    bodyShowPhotoView,
                    gender == CoreEnums.Gender.Female.val()
                            ? CEOptionsConfig.c_GeneralDisplayImageOptionFemale
                            : CEOptionsConfig.c_GeneralDisplayImageOptionMale);
        }else{
            view = View.inflate(context, R.layout.f_inflater_private_photo_glass, null);
            ImageView privatePhoto = (ImageView) view.findViewById(R.id.f_inflater_private_photo_glass);
            ImageView privatePhotoLock = (ImageView)view.findViewById(R.id.f_inflater_private_photo_lock);

            // Position is shifted past the body shows, so position 4 with 3 body shows loads
            // privatePhotos index 1.
            ImageLoader.getInstance().displayImage(
                    privatePhotos.get(position-bodyshows.size()),
                    privatePhoto,
                    gender == CoreEnums.Gender.Female.val()
                            ? CEOptionsConfig.c_GeneralDisplayImageOptionFemale
                            : CEOptionsConfig.c_GeneralDisplayImageOptionMale);

            if(canSeePrivatePhoto) {
                privatePhotoLock.setVisibility(View.GONE);
                privatePhoto.setVisibility(View.VISIBLE);
            }else{
                privatePhotoLock.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the photo's layout space, so the lock sits in a cell of
                // unchanged size.
                privatePhoto.setVisibility(View.INVISIBLE);
            }
        }
        return view;
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            boolean canSeePrivatePhoto = MyProfileUtil.myVipLevel().val() >= CoreEnums.VipLevel.DiamondVip.val();
            // A position at or beyond the body show count is a private cell.
            if(position>=bodyshows.size()&&!canSeePrivatePhoto){
                Intent intent = new Intent(activity, BuyVipActivity.class);
                intent.putExtra("Levels", new int[] {CoreEnums.VipLevel.DiamondVip.val(), CoreEnums.VipLevel.TopVip.val()});
                activity.startActivity(intent);
            }else{
                // The viewer gets the private list only when the viewer is allowed to see it. For
                // a non-VIP clicking a body show, null is passed and the position stays within the
                // body shows.
                ArrayList<String> privatePhotos = canSeePrivatePhoto?UserDetailPhotosAdapter.this.privatePhotos:null;
                Intent intent = ViewPhotosActivity.newViewPhotosIntent(context, bodyshows, null, privatePhotos, position);
                intent.putExtra(ViewPhotosActivity.c_ExtraUserId, userId);
                context.startActivity(intent);
            }
        }
    };
}
