/*
 * Photo selector titled for adding a private photo. After cropping it shows a progress dialog and
 * uploads the image as a PrivatePhoto cloud object. On success, the returned Member replaces the
 * stored profile, the application is flagged to refresh the profile, and the screen closes with
 * c_ResultPublishShowSuccess. On failure a toast appears and the selector stays open, so another
 * photo can be tried.
 */
package com.telvelin.cecommon.activity;

import android.app.ProgressDialog;
import android.support.annotation.Nullable;
import android.util.Log;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telvelin.cecommon.DatingAppApplication;
import com.telvelin.cecommon.R;
import com.telvelin.cecommon.data.CoreEnums;
import com.telvelin.cecommon.data.Member;
import com.telvelin.cecommon.server.IServerRequestHandler;
import com.telvelin.cecommon.server.ObjectUploadUtil;
import com.telvelin.cecommon.storage.CEStorage;

public class SelectPrivatePhotosActivity extends PhotoSelectorActivity {

    private static final String TAG = SelectPrivatePhotosActivity.class.getSimpleName();

    @Override
    protected void onPhotoCroped(String path) {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.uploading));
        // Non-cancelable, so the dialog stays until the upload's success or fail callback
        // dismisses it.
        pd.setCancelable(false);
        pd.show();

        ObjectUploadUtil.UploadMySimpleObject(path, CoreEnums.CloudObjectType.PrivatePhoto, new IServerRequestHandler<Member>() {
            @Override
            public void success(Member data) {
                Log.d(TAG, "upload private success, photo size: " + data.PrivatePhotos.size());
                // The server's returned Member becomes the stored profile, so the new private
                // photo list is available without a separate fetch.
                CEStorage.inst().setProfile(data);
                DatingAppApplication.getInstance().setNeedRefreshProfile(true);
                // runOnUiThread lets the callback dismiss the dialog whichever thread the upload
                // handler calls it on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pd.dismiss();
                    }
                });
                setResult(c_ResultPublishShowSuccess);
                finish();
            }

            @Override
            public void fail(Request request, @Nullable Response response, Exception ex) {
                showToast(R.string.upload_fail);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pd.dismiss();
                    }
                });
            }
        }, null);
    }

    @Override
    protected String getCenterTitle() {
        return getString(R.string.add_private_photo);
    }
}
