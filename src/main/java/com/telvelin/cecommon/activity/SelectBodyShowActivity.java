/*
 * Photo selector that returns the cropped image path to the caller in the c_ExtraImagePath extra,
 * with result code c_ResultPublishShowSuccess, then closes. Its title bar hook does nothing, and
 * square cropping follows the inherited default.
 */
package com.telvelin.cecommon.activity;

import android.content.Intent;
import android.util.Log;

import com.telvelin.cecommon.customview.TitleBarView;

public class SelectBodyShowActivity extends PhotoSelectorActivity {

    public static final String c_ExtraImagePath = "imagePath";
    private static final String TAG = SelectBodyShowActivity.class.getSimpleName();

    @Override
    protected void setTitleBar(TitleBarView titleBar) {
    }

    @Override
    protected void onPhotoCroped(String path) {
        Log.d(TAG, "onPhotoCropped path: " + path);
        Intent intent = new Intent();
        intent.putExtra(c_ExtraImagePath, path);
        setResult(c_ResultPublishShowSuccess, intent);
        finish();
    }
}
