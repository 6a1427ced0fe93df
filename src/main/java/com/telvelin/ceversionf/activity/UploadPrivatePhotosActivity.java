/*
 * Uploads a cropped photo as a private photo once the shared photo selector hands over its file
 * path. A non-cancelable progress dialog stays up until the upload callback arrives. Success
 * stores the returned member, flags the application to refresh the profile and finishes with
 * c_ResultPublishShowSuccess; failure shows a toast and leaves the selector open for another
 * attempt.
 */
package com.telvelin.ceversionf.activity;

import android.app.ProgressDialog;
import android.support.annotation.Nullable;
import android.util.Log;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telvelin.cecommon.DatingAppApplication;
import com.telvelin.cecommon.activity.PhotoSelectorActivity;
import com.telvelin.cecommon.data.CoreEnums;
import com.telvelin.cecommon.data.Member;
import com.telvelin.cecommon.server.IServerRequestHandler;
import com.telvelin.cecommon.server.ObjectUploadUtil;
import com.telvelin.cecommon.storage.CEStorage;
import com.telvelin.ceversionf.R;

public class UploadPrivatePhotosActivity extends PhotoSelectorActivity {

    private final static String TAG = UploadPrivatePhotosActivity.class.getSimpleName();

    @Override
    protected void onPhotoCroped(String path) {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.uploading));
        // Back presses cannot dismiss the dialog, so the screen stays blocked while the upload is
        // in flight.
        pd.setCancelable(false);
        pd.show();
        // The server answers with the updated member, whose PrivatePhotos list already contains
        // the new photo and is logged below.
        ObjectUploadUtil.UploadMySimpleObject(path, CoreEnums.CloudObjectType.PrivatePhoto, new IServerRequestHandler<Member>() {
            @Override
            public void success(Member member) {
                Log.d(TAG, "upload private success, photo size: " + member.PrivatePhotos.size());
                CEStorage.inst().setProfile(member);
                DatingAppApplication.getInstance().setNeedRefreshProfile(true);
                // Dismissal goes through runOnUiThread so it happens on the UI thread whichever
                // thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pd.dismiss();
                    }
                });
                // Only the success path sets this result code, so a caller can tell a completed
                // upload from a cancelled or failed one.
                setResult(c_ResultPublishShowSuccess);
                finish();
            }

            @Override
            public void fail(Request request, @Nullable Response response, Exception e) {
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

    /**
     * Title shown at the top of the shared photo selector for this use.
     */
    @Override
    protected String getCenterTitle() {
        return getString(R.string.add_private_photo);
    }
}
