/*
 * Feeds a grid on another user's detail page, with public body-show photos first and private
 * photos after them. Private photos are always counted and loaded, but are covered by a lock view
 * unless the current user was DiamondVip or above when the adapter was created. Taps recheck the
 * VIP level through MyProfileUtil and either open the photo viewer or call the abstract goBuyVip.
 * Data arrives through addBodyShows and addPrivatePhotos, which append and then post
 * notifyDataSetChanged to the UI thread.
 */
package com.telvelin.cecommon.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvelin.cecommon.CEOptionsConfig;
import com.telvelin.cecommon.R;
import com.telvelin.cecommon.activity.ViewPhotosActivity;
import com.telvelin.cecommon.customview.ExpandableGridView;
import com.telvelin.cecommon.data.BodyShowSummary;
import com.telvelin.cecommon.data.CoreEnums;
import com.telvelin.cecommon.storage.CEStorage;
import com.telvelin.cecommon.utils.MyProfileUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class CEUserDetailPhotosAdapter extends BaseAdapter {

    private static final String TAG = CEUserDetailPhotosAdapter.class.getSimpleName();

    private ArrayList<BodyShowSummary> bodyshows = new ArrayList<>();   // 照片墙
    private ArrayList<String> privatePhotos = new ArrayList<>();        // 私房照
    private Activity activity;
    private Context context;
    private ExpandableGridView gridView;
    private int gender;
    /**
     * Evaluated once, from the stored profile, when the adapter is constructed; it drives only the
     * lock display in getView, while onListItemClick computes its own value at tap time.
     */
    boolean canSeePrivatePhoto =
            CEStorage.inst().getProfile().VipLevel >= CoreEnums.VipLevel.DiamondVip.val();  // 是否可以显示私房照

    public AdapterView.OnItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    // 点击照片时的处理
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onListItemClick(position);
        }
    };

    public void onListItemClick(int position) {
        boolean canSeePrivatePhoto = false;

        if (MyProfileUtil.myVipLevel().val() >= CoreEnums.VipLevel.DiamondVip.val()) {
            canSeePrivatePhoto = true;
        }

        // With 4 body shows and 2 private photos, positions 0 to 3 always open the viewer, while
        // positions 4 and 5 open it only for DiamondVip or above and otherwise ask to buy
        // DiamondVip or TopVip. Non-VIP viewers get a null private list.
        if (position < bodyshows.size() || canSeePrivatePhoto) {
            ArrayList<String> privatePhotoList = canSeePrivatePhoto ? privatePhotos : null;
            Intent intent = ViewPhotosActivity.newViewPhotosIntent(context, bodyshows, null, privatePhotoList, position);
            context.startActivity(intent);
        } else {
            // VIP权限不足，无法访问该私房照
            goBuyVip(new int[] {CoreEnums.VipLevel.DiamondVip.val(), CoreEnums.VipLevel.TopVip.val()});
        }
    }

    public abstract void goBuyVip(int[] requireVipLevels);

    public CEUserDetailPhotosAdapter(Activity activity, ExpandableGridView gridView, int gender) {
        this.activity = activity;
        this.context = activity;

        this.gridView = gridView;
        // When gridView is null, no click listener is attached here.
        if (this.gridView != null) this.gridView.setOnItemClickListener(this.itemClickListener);
        this.gender = gender;
    }

    public void addBodyShows(List<? extends BodyShowSummary> bodyShows) {
        // Appends to the existing entries on the calling thread; only the notify is moved to the
        // UI thread.
        this.bodyshows.addAll(bodyShows);
        Log.d(TAG, "bodyshows: " + this.bodyshows);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CEUserDetailPhotosAdapter.this.notifyDataSetChanged();
            }
        });
    }

    public void addPrivatePhotos(List<String> privatePhotos) {
        this.privatePhotos.addAll(privatePhotos);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CEUserDetailPhotosAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        // Private photos are counted even when they cannot be viewed, so locked cells still take
        // grid slots.
        Log.d(TAG, String.format("bodyshows.size:%d, private.size:%d ", bodyshows.size(), privatePhotos.size()));
        // 无论是否有访问高级照片的权限，都显示照片数量
        return bodyshows.size() + privatePhotos.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null; getView reads bodyshows and privatePhotos directly by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Empty hook, called with each private cell's lock view before getView sets its visibility, so
     * that visibility overrides any a subclass sets here.
     */
    public void setPrivateLackPhoto(ImageView privatePhotoLock) {

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        // No convertView is reused; each call inflates a new cell, so the two cell layouts can
        // never be mixed up.
        if (position < bodyshows.size()) {
            // 处理普通照片展示
            view = View.inflate(context, R.layout.ce_inflater_image_view_item, null);

            ImageView bodyShowPhotoView = (ImageView) view.findViewById(R.id.f_inflater_my_body_show_photo);
            DisplayImageOptions options =
                    gender == CoreEnums.Gender.Female.val() ?
                            CEOptionsConfig.c_GeneralDisplayImageOptionFemale :
                            CEOptionsConfig.c_GeneralDisplayImageOptionMale;
            ImageLoader.getInstance().displayImage(bodyshows.get(position).PhotoUrlIcon, bodyShowPhotoView, options);
        } else {
            // 处理私房展示
            view = View.inflate(context, R.layout.ce_inflater_private_photo_glass, null);
            ImageView privatePhoto = (ImageView) view.findViewById(R.id.ce_inflater_private_photo_glass);
            ImageView privatePhotoLock = (ImageView) view.findViewById(R.id.ce_inflater_private_photo_lock);
            DisplayImageOptions options =
                    gender == CoreEnums.Gender.Female.val() ?
                            CEOptionsConfig.c_GeneralDisplayImageOptionFemale :
                            CEOptionsConfig.c_GeneralDisplayImageOptionMale;
            // Private indexes follow the body shows: with 4 body shows, position 5 shows
            // privatePhotos.get(1).
            ImageLoader.getInstance().displayImage(privatePhotos.get(position - bodyshows.size()), privatePhoto, options);

            setPrivateLackPhoto(privatePhotoLock);

            // The private image is loaded either way; without access it stays INVISIBLE under the
            // visible lock.
            if (canSeePrivatePhoto) {
                privatePhotoLock.setVisibility(View.GONE);
                privatePhoto.setVisibility(View.VISIBLE);
            } else {
                privatePhotoLock.setVisibility(View.VISIBLE);
                privatePhoto.setVisibility(View.INVISIBLE);
            }
        }
        return view;
    }
}
