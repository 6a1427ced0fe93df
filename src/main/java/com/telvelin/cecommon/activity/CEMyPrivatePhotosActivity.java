package com.telvelin.cecommon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.GridView;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telvelin.cecommon.BaseActivity;
import com.telvelin.cecommon.R;
import com.telvelin.cecommon.adapter.MyPrivatePhotosAdapter;
import com.telvelin.cecommon.customview.TitleBarView;
import com.telvelin.cecommon.data.PrivatePhoto;
import com.telvelin.cecommon.server.IServerRequestHandler;
import com.telvelin.cecommon.server.ServerUtil_UserV2;
import com.telvelin.cecommon.utils.MyProfileUtil;

import java.util.List;

/**
 * The current user's private photos in a grid, with an add button. The adapter opens the viewer
 * with request code c_RequestCodeViewPhotos; a delete there or in the grid flags the profile.
 */
public abstract class CEMyPrivatePhotosActivity extends BaseActivity {
    private static final String TAG = CEMyPrivatePhotosActivity.class.getSimpleName();
    private static final int c_RequestCodeAddPhoto = 1;
    private static final int c_RequestCodeViewPhotos = 2;

    private MyPrivatePhotosAdapter adapter;
    /**
     * Counts reloads, so a page chain left over from an earlier reload stops adding.
     */
    private int reloadCount;

    protected abstract void setTitleBar(TitleBarView titleBarView);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ce_activity_my_private_photos);

        setTitleBar($(R.id.ce_activity_my_private_photos_title_bar));

        adapter = new MyPrivatePhotosAdapter(this);
        ((GridView) $(R.id.ce_activity_my_private_photos_grid)).setAdapter(adapter);
        $(R.id.ce_activity_my_private_photos_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(CEMyPrivatePhotosActivity.this, SelectPrivatePhotosActivity.class),
                        c_RequestCodeAddPhoto);
            }
        });
        loadData(1);
    }

    /**
     * Loads the given page, then the next ones until an empty page.
     */
    private void loadData(final int page) {
        if (page == 1) {
            reloadCount++;
        }
        final int reload = reloadCount;
        ServerUtil_UserV2.PrivatePhotosList(MyProfileUtil.myId(), page, new IServerRequestHandler<List<PrivatePhoto>>() {
            @Override
            public void success(final List<PrivatePhoto> data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (reload != reloadCount) {
                            return;
                        }
                        if (data != null) {
                            adapter.addDataToAdapter(data, page == 1);
                        }
                        adapter.notifyDataSetChanged();
                        if (data != null && !data.isEmpty()) {
                            loadData(page + 1);
                        }
                    }
                });
            }

            @Override
            public void fail(Request request, @Nullable Response response, Exception e) {
            }
        }, page == 1 ? this : null);
    }

    /**
     * Reloads after an added photo (c_ResultPublishShowSuccess) and after the viewer, which may
     * have deleted photos.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == c_RequestCodeViewPhotos
                || requestCode == c_RequestCodeAddPhoto && resultCode == PhotoSelectorActivity.c_ResultPublishShowSuccess) {
            loadData(1);
        }
    }
}
