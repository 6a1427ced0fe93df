/*
 * Shows a list of image URLs as a horizontal row of thumbnails, each cell inflated from a layout
 * and filled by Universal Image Loader. setImageUrls only stages a list in a volatile field.
 * notifyDataSetChanged copies it into the list that getCount, getItem and getView read, so those
 * three always see the same list between two notifications.
 */
package com.telvelin.ceversionf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvelin.cecommon.CEOptionsConfig;
import com.telvelin.ceversionf.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal strip of square thumbnails of one's own photos, one per URL.
 */
public class HorizontalImageAlbumListAdapter extends BaseAdapter {
    private static final String TAG = HorizontalImageAlbumListAdapter.class.getSimpleName();
    private Context context;
    private List<String> imageUrls = new ArrayList<>();
    /**
     * Starts as the same empty list, so a notify before any setImageUrls still shows zero items.
     */
    private volatile List<String> newImageUrls = imageUrls;

    public HorizontalImageAlbumListAdapter(Context context) {
        this.context = context;
    }

    /**
     * May run off the UI thread: the URLs are shown from the next notifyDataSetChanged on, which
     * the caller makes on the UI thread.
     */
    public void setImageUrls(List<String> urls) {
        newImageUrls = urls;
    }

    @Override
    public void notifyDataSetChanged() {
        // The swap comes before super so that the observers, which then call getCount again,
        // already see the new list.
        imageUrls = newImageUrls;
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public String getItem(int position) {
        return imageUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.f_inflater_horizontal_album_item, parent, false);
        }
        // convertView is cast straight to ImageView, so the root of the inflated layout must be an
        // ImageView.
        ImageLoader.getInstance().displayImage(getItem(position), (ImageView) convertView,
                CEOptionsConfig.c_GeneralDisplayImageOptionSameGender);
        return convertView;
    }
}
