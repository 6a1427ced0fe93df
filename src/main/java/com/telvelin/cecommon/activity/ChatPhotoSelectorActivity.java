/*
 * Chat photo selector that crops freely rather than forcing a square. It scales the cropped image
 * down to at most 600 pixels wide, keeping the aspect ratio, and writes it as a JPEG at quality 80
 * into the cache directory. It returns the file's absolute path to the caller with c_ResultOk. An
 * exception while writing logs the stack trace and finishes with c_ResultFail and no data.
 */
package com.telvelin.cecommon.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.telvelin.cecommon.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

public class ChatPhotoSelectorActivity extends PhotoSelectorActivity {

    public static final String c_ExtraSelectImagePath = "ImagePath";
    public static final int c_ResultOk = 100;
    public static final int c_ResultFail = -100;

    private static final String TAG = ChatPhotoSelectorActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean getIsSquare() {
        return false;
    }

    @Override
    protected void onPhotoCroped(String path) {
        Bitmap bm = BitmapFactory.decodeFile(path);

        int w = bm.getWidth();
        if (bm.getWidth() > 600) {
            w = 600;
        }
        // Height is scaled by the same ratio using integer math; for example, 1200x900 becomes
        // 600x450, while images 600 wide or narrower keep their size.
        int h = bm.getHeight() * w / bm.getWidth();

        Bitmap mutableBm = bm;
        // A scaled copy is made only when the width changed; otherwise the decoded bitmap itself
        // is compressed.
        if (w != bm.getWidth()) {
            mutableBm = (Bitmap.createScaledBitmap(bm, w, h, false));
        }

        // A random long in the name gives each saved chat image its own cache file instead of
        // reusing one path.
        String avatarImageName = "chat_" + (new Random()).nextLong() + ".jpg";
        File f = new File(getCacheDir(), avatarImageName);
        try {
            FileOutputStream fout = new FileOutputStream(f);
            mutableBm.compress(Bitmap.CompressFormat.JPEG, 80, fout);
            fout.flush();
            fout.close();

            // The check avoids recycling the same bitmap twice when no scaling happened.
            if (bm != mutableBm) {
                bm.recycle();
            }
            mutableBm.recycle();
        } catch (Exception ex) {
            Log.e(TAG, StringUtil.getStackTraceString(ex));
            setResult(c_ResultFail);
            finish();
            return;
        }

        Intent intent = new Intent();
        intent.putExtra(c_ExtraSelectImagePath, f.getAbsolutePath());
        setResult(c_ResultOk, intent);
        finish();
    }
}
