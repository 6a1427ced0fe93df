/*
 * Once the base photo selector has a cropped photo, its path is returned to the caller under
 * imagePath with the c_ResultPublishShowSuccess result code, and the screen closes.
 */
package com.telvelin.ceversionf.activity;

import android.content.Intent;
import android.util.Log;

import com.telvelin.cecommon.activity.PhotoSelectorActivity;

public class FUploadBodyShowActivity extends PhotoSelectorActivity {
    private static final String TAG = FUploadBodyShowActivity.class.getSimpleName();

    public static final String c_ExtraImagePath = "imagePath";

    @Override
    protected void onPhotoCroped(String path) {
        Log.d(TAG, "onPhotoCropped path: " + path);

        Intent intent = new Intent();
        intent.putExtra(c_ExtraImagePath, path);
        setResult(c_ResultPublishShowSuccess, intent);
        finish();
    }

}
