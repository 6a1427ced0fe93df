/*
 * Head-photo variant of the photo selector: after a crop it shows a progress dialog that cannot be
 * cancelled and uploads the cropped file as a HeadPhoto object. On success the returned Member
 * becomes the stored profile, the dialog is dismissed, the result is set to
 * c_ResultPublishShowSuccess and the screen finishes. On failure a toast is shown, the dialog is
 * dismissed and the screen stays open for another try.
 */
package com.telvelin.cecommon.activity;

import android.app.ProgressDialog;
import android.support.annotation.Nullable;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telvelin.cecommon.R;
import com.telvelin.cecommon.data.CoreEnums;
import com.telvelin.cecommon.data.Member;
import com.telvelin.cecommon.server.IServerRequestHandler;
import com.telvelin.cecommon.server.ObjectUploadUtil;
import com.telvelin.cecommon.storage.CEStorage;

public class CEUploadHeadActivity extends PhotoSelectorActivity {

    @Override
    protected String getCenterTitle() {
        return getString(R.string.select_head);
    }

    @Override
    protected void onPhotoCroped(String path) {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.uploading));
        // Not cancelable, so the dialog stays until one of the callbacks dismisses it.
        pd.setCancelable(false);
        pd.show();

        ObjectUploadUtil.UploadMySimpleObject(path, CoreEnums.CloudObjectType.HeadPhoto, new IServerRequestHandler<Member>() {

            @Override
            public void success(Member data) {
                CEStorage.inst().setProfile(data);
                // Dismissal is posted with runOnUiThread so it happens on the UI thread whichever
                // thread calls back.
                CEUploadHeadActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pd.dismiss();
                    }
                });
                setResult(c_ResultPublishShowSuccess);
                finish();
            }

            @Override
            public void fail(Request request, @Nullable Response response, Exception e) {
                showToast(R.string.upload_fail);
                CEUploadHeadActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pd.dismiss();
                    }
                });
            }
        }, null);
    }
}
