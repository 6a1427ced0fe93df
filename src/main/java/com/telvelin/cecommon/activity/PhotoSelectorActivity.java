/*
 * Base photo-picking screen that hosts a MultiImageSelectorFragment with the camera option shown.
 * When a single image is picked or a photo is shot, it launches the Crop library, writing into a
 * file named "cropped" in the cache directory. The crop result arrives in onActivityResult, which
 * passes the cropped file path to onPhotoCroped. Subclasses override that hook to use the image.
 * Subclasses tune the screen through the protected getters for title, selection count, selection
 * mode and square cropping.
 */
package com.telvelin.cecommon.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.soundcloud.android.crop.Crop;
import com.telvelin.cecommon.BaseActivity;
import com.telvelin.cecommon.R;
import com.telvelin.cecommon.customview.TitleBarView;

import java.io.File;

import me.nereo.multi_image_selector.MultiImageSelectorFragment;

public class PhotoSelectorActivity extends BaseActivity implements MultiImageSelectorFragment.Callback {

    public static final String c_ExtraIsSquare = "IsSquare";
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;
    protected static final int c_RequestCodePublishShow = 2;

    public static final int c_ResultPublishShowSuccess = 10;

    private static final String TAG = PhotoSelectorActivity.class.getSimpleName();
    private TitleBarView titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_selector);

        titleBar = $(R.id.ce_title_bar_view);
        // setTitleBar runs before the center title is applied, so a subclass's title text from
        // getCenterTitle overrides any text set in that hook.
        setTitleBar(titleBar);
        if (getCenterTitle() != null) {
            titleBar.setCenterTitleText(getCenterTitle());
        }

        // The fragment arguments come from the overridable getters, so subclass overrides decide
        // how many images and which mode the grid allows.
        Bundle bundle = new Bundle();
        bundle.putInt(MultiImageSelectorFragment.EXTRA_SELECT_COUNT, getAllowSelectCount());
        bundle.putInt(MultiImageSelectorFragment.EXTRA_SELECT_MODE, getSelectMode());
        bundle.putBoolean(MultiImageSelectorFragment.EXTRA_SHOW_CAMERA, true);
        getSupportFragmentManager().beginTransaction().add(R.id.image_grid, Fragment.instantiate(this, MultiImageSelectorFragment.class.getName(), bundle)).commit();
    }

    protected String getCenterTitle() {
        return null;
    }

    protected void setTitleBar(TitleBarView titleBar) {
    }

    protected int getAllowSelectCount() {
        return 1;
    }

    protected int getSelectMode() {
        return MODE_SINGLE;
    }

    /**
     * Defaults to square cropping when the launching Intent carries no c_ExtraIsSquare extra.
     */
    protected boolean getIsSquare() {
        return getIntent().getBooleanExtra(c_ExtraIsSquare, true);
    }

    @Override
    public void onSingleImageSelected(String path) {
        startCorpImage(new File(path));
    }

    @Override
    public void onImageSelected(String path) {

    }

    @Override
    public void onImageUnselected(String path) {

    }

    @Override
    public void onCameraShot(File imageFile) {
        startCorpImage(imageFile);
    }

    private void startCorpImage(File imageFile) {
        // Every crop targets the same cache file, so each new crop replaces the previous cropped
        // image.
        Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
        Uri input = Uri.fromFile(imageFile);
        Crop crop = Crop.of(input, destination);
        if (getIsSquare()) {
            crop = crop.asSquare();
        }
        crop.start(this);
    }

    protected void onPhotoCroped(String path) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        Log.d(TAG, String.format("RequestCode:%d ResultCode:%d", requestCode, resultCode));

        // Only crop results are handled. A result that is neither OK nor an error, such as a
        // cancelled crop, does nothing and leaves the selector open.
        if (requestCode == Crop.REQUEST_CROP) {
            if (resultCode == RESULT_OK) {
                Uri cropedImageUri = Crop.getOutput(result);

                Log.d(TAG, "Croped Image Uri:" + cropedImageUri.getPath());

                onPhotoCroped(cropedImageUri.getPath());
            } else if (resultCode == Crop.RESULT_ERROR) {
                Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
