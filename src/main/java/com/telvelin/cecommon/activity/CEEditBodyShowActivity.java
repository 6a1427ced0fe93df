/*
 * Screen for posting a body show. Tapping the photo opens SelectBodyShowActivity, and the returned
 * file path becomes the photo. Holding the voice button records through RecordingVoiceView, and
 * the title bar's right area publishes. Publishing uploads the photo, the optional voice and the
 * text through ObjectUploadUtil behind a progress dialog; success flags the profile for refresh
 * and finishes with RESULT_OK. Subclasses supply only the title bar setup.
 */
package com.telvelin.cecommon.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telvelin.cecommon.BaseActivity;
import com.telvelin.cecommon.DatingAppApplication;
import com.telvelin.cecommon.R;
import com.telvelin.cecommon.customview.RecordingVoiceView;
import com.telvelin.cecommon.customview.TitleBarView;
import com.telvelin.cecommon.data.BodyShow;
import com.telvelin.cecommon.server.IServerRequestHandler;
import com.telvelin.cecommon.server.ObjectUploadUtil;
import com.telvelin.cecommon.utils.StringUtil;

import java.util.List;

/**
 * Posts a body show: a photo (required), a text and a voice recorded while the voice button is
 * held. Answers RESULT_OK once it is published.
 */
public abstract class CEEditBodyShowActivity extends BaseActivity {
    private static final String TAG = CEEditBodyShowActivity.class.getSimpleName();

    private ImageView photoView;
    private EditText contentText;
    private RecordingVoiceView recordingVoiceView;
    /**
     * The shared crop file, so it is uploaded before another crop can overwrite it.
     */
    private String photoPath;
    /**
     * Null when nothing was recorded or the last recording was too short; publish passes it on as
     * is.
     */
    private String recordingPath;

    protected abstract void setTitleBar(TitleBarView titleBar);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ce_activity_edit_body_show);

        TitleBarView titleBar = $(R.id.ce_activity_edit_body_show_title_bar);
        setTitleBar(titleBar);
        // Bound after setTitleBar, so the subclass sets up the title bar first.
        titleBar.getRightAreaView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });

        contentText = $(R.id.ce_activity_edit_body_show_content);
        photoView = $(R.id.ce_activity_edit_body_show_photo);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The answer arrives in onActivityResult with c_ResultPublishShowSuccess and the
                // image path extra.
                startActivityForResult(new Intent(CEEditBodyShowActivity.this, SelectBodyShowActivity.class),
                        PhotoSelectorActivity.c_RequestCodePublishShow);
            }
        });

        recordingVoiceView = $(R.id.ce_activity_edit_body_show_recording_voice_view);
        // Hold to record, release to keep it. A recording under the minimum length is dropped.
        $(R.id.ce_activity_edit_body_show_press_recording).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Without the permission, this press only asks for it and starts no
                        // recording.
                        if (DatingAppApplication.getInstance().detectionPermissionRecordAudio()) {
                            recordingVoiceView.start();
                        } else {
                            ActivityCompat.requestPermissions(CEEditBodyShowActivity.this,
                                    new String[]{Manifest.permission.RECORD_AUDIO}, 0);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        recordingVoiceView.stop(false);
                        // Each valid recording replaces the previous path, and an invalid one
                        // clears it and hides the voice view.
                        recordingPath = recordingVoiceView.isRecordingValide() ? recordingVoiceView.getRecordingPath() : null;
                        recordingVoiceView.setVisibility(recordingPath == null ? View.INVISIBLE : View.VISIBLE);
                        break;
                }
                // Consuming every event keeps the gesture on this view, so ACTION_UP and
                // ACTION_CANCEL reach it.
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PhotoSelectorActivity.c_RequestCodePublishShow
                && resultCode == PhotoSelectorActivity.c_ResultPublishShowSuccess) {
            photoPath = data.getStringExtra(SelectBodyShowActivity.c_ExtraImagePath);
            // Decodes the file into the preview; the same path is what publish uploads.
            photoView.setImageBitmap(BitmapFactory.decodeFile(photoPath));
        }
    }

    private void publish() {
        // The photo is required; the text and the voice are not.
        if (StringUtil.isNullOrEmpty(photoPath)) {
            showToast(R.string.pick_body_show_photo);
            return;
        }
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.uploading));
        // Not cancelable, so the dialog stays up and blocks a second publish while an upload runs.
        pd.setCancelable(false);
        pd.show();

        ObjectUploadUtil.UploadBodyShow(photoPath, recordingPath, contentText.getText().toString(),
                new IServerRequestHandler<List<BodyShow>>() {
                    @Override
                    public void success(List<BodyShow> data) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pd.dismiss();
                                // Marks the profile as stale, so a screen that checks
                                // isNeedRefreshProfile reloads it with the new show.
                                DatingAppApplication.getInstance().setNeedRefreshProfile(true);
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    }

                    @Override
                    public void fail(Request request, @Nullable Response response, Exception e) {
                        // The screen stays open, so the user can try again.
                        showToast(R.string.upload_fail);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pd.dismiss();
                            }
                        });
                    }
                });
    }
}
