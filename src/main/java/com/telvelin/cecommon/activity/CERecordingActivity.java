/*
 * Records a voice clip while the record button is held, then lets the user play it back and return
 * it to the caller. A touch down starts a SoundMeter and a poll that repeats every 300 ms and
 * tracks elapsed milliseconds in recordingLength. Release stops both, stores the output file path
 * in mediaPath and calls refreshRecordingViewStatus. That method shows the recording layout when
 * the length is under one second and the playback layout otherwise, releasing any MediaPlayer so
 * that onPlay builds a fresh one from mediaPath. When opened from profile editing with an existing
 * recording, the file is downloaded and shown in the playback state, and confirm sends the path
 * and length back as the activity result.
 */
package com.telvelin.cecommon.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telvelin.cecommon.BaseActivity;
import com.telvelin.cecommon.DatingAppApplication;
import com.telvelin.cecommon.R;
import com.telvelin.cecommon.customview.PlayerButton;
import com.telvelin.cecommon.server.IServerRequestHandler;
import com.telvelin.cecommon.server.ServerUtil;
import com.telvelin.cecommon.utils.MyProfileUtil;
import com.telvelin.cecommon.utils.SoundMeter;
import com.telvelin.cecommon.utils.StringUtil;

import java.io.File;

public class CERecordingActivity extends BaseActivity implements MediaPlayer.OnCompletionListener {

    private static final String TAG = CERecordingActivity.class.getSimpleName();

    /**
     * Result code that the confirm button passes to setResult; the extras under c_RecordingPath
     * and c_RecordingLength carry the file path and the length in milliseconds.
     */
    public static final int c_RecordingPResultCode = 100;
    public static final String c_RecordingLength = "recordingLength";
    public static final String c_RecordingPath = "recordingPath";
    public static final String c_ExtraFromEditProfile = "fromEditProfile";

    /**
     * Minimum length in milliseconds; below it stopRecording shows a too-short toast and
     * refreshRecordingViewStatus keeps the recording layout.
     */
    private static final long c_MinRecordingTime = 1000;

    private TextView cancel;

    private RelativeLayout recordingLayout;
    private RelativeLayout playAndPauseLayout;

    private TextView recordVoiceButton;

    private TextView audioDurationView;
    private TextView recordingLengthView;

    private TextView resetButton;
    private TextView confirmButton;

    private PlayerButton playerButton;

    /**
     * Playback player; null until onPlay or the download callback creates it, and set back to null
     * whenever refreshRecordingViewStatus or onDestroy releases it.
     */
    private MediaPlayer player;

    /**
     * Created on the first press and reused by later presses; the reset button nulls it so the
     * next press builds a new one.
     */
    private SoundMeter soundMeter;
    private long recordingStartTime = 0;

    /**
     * Elapsed recording time in milliseconds, written only by soundMeterPollTask at ticks about
     * 300 ms apart, so it lags real time. If the button is released at 1100 ms, the last tick was
     * near 900 ms, the value stays below 1000 and the clip counts as too short. It also holds the
     * downloaded clip's duration, and reset sets it to zero.
     */
    private long recordingLength = 0;

    private Handler pollHandler = new Handler();

    /**
     * Local file that playback opens and confirm returns; set from the SoundMeter output on
     * release or from the downloaded file.
     */
    private String mediaPath;

    private AnimationDrawable animationDrawable;
    private ImageView recordingAnimView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ce_activity_recording);

        cancel = $(R.id.f_activity_recording_cancel_recording);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recordingLayout = $(R.id.f_activity_recording_recording_layout);
        playAndPauseLayout = $(R.id.f_activity_recording_play_pause_layout);

        recordVoiceButton = $(R.id.f_recording_press_to_recording);
        audioDurationView = $(R.id.f_activity_recording_audio_duration_text_area);
        recordingLengthView = $(R.id.f_recording_audio_duration);

        playerButton = $(R.id.f_recording_play_pause);

        resetButton = $(R.id.f_recording_reset_button);
        confirmButton = $(R.id.f_recording_confirm_button);

        recordingAnimView = $(R.id.recording_voice_area_right_icon);
        initView();
        bindViewListener();
    }

    private void initView() {
        // true if opened from the profile editing screen; false otherwise
        boolean fromEditProfile = this.getIntent().getBooleanExtra(c_ExtraFromEditProfile, false);
        if(fromEditProfile) {
            String recordingPath = MyProfileUtil.myProfile().Recording;
            if(!StringUtil.isNullOrEmpty(recordingPath)) {
                // The success callback receives the local path of the downloaded file; all view
                // and player work is posted with runOnUiThread.
                ServerUtil.downloadObject(recordingPath, new IServerRequestHandler<String>() {
                    @Override
                    public void success(final String data) {
                        CERecordingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CERecordingActivity.this.mediaPath = data;
                                CERecordingActivity.this.player = MediaPlayer.create(CERecordingActivity.this, Uri.fromFile(new File(mediaPath)));
                                // A duration of at least 1000 ms makes the refresh below show the
                                // playback layout; that refresh also releases the player just
                                // created, so onPlay later opens mediaPath again.
                                CERecordingActivity.this.recordingLength = CERecordingActivity.this.player.getDuration();
                                CERecordingActivity.this.refreshRecordingViewStatus();
                            }
                        });
                    }

                    @Override
                    public void fail(Request request, @Nullable Response response, Exception ex) {

                    }
                }, this);
            }
        }
    }

    private void bindViewListener() {
        recordVoiceButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        // 检测权限
                        if(DatingAppApplication.getInstance().detectionPermissionRecordAudio()) {
                            startRecording();
                        } else {
                            // Without audio permission no recording starts; a dialog is shown
                            // instead, and its confirm button only dismisses it. The animation
                            // below still starts in both cases.
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CERecordingActivity.this);
                            View permissionAlertDialogContent = View.inflate(CERecordingActivity.this, R.layout.permission_alert_dialog, null);
                            alertDialogBuilder.setView(permissionAlertDialogContent);
                            final AlertDialog permissionAlertDialog = alertDialogBuilder.create();
                            permissionAlertDialog.show();
                            permissionAlertDialogContent.findViewById(R.id.f_permission_alert_dialog_confirm_button).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    permissionAlertDialog.dismiss();
                                }
                            });
                        }

                        // The static image is cleared so the animated background shows; the
                        // background is only set when missing because stopRcordingAnimation
                        // removes it after each press.
                        recordingAnimView.setImageDrawable(null);
                        if (recordingAnimView.getBackground() == null) {
                            recordingAnimView.setBackgroundResource(R.drawable.recording_anim);
                        }
                        // The cast assumes the background resource is an AnimationDrawable.
                        animationDrawable = (AnimationDrawable) recordingAnimView.getBackground();
                        if (animationDrawable != null) {
                            animationDrawable.start();
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        // Permission is checked again so stopRecording, which dereferences
                        // soundMeter, only runs when startRecording could have run.
                        if(DatingAppApplication.getInstance().detectionPermissionRecordAudio()) {
                            stopRecording();
                        }
                        stopRcordingAnimation();
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        // A cancelled gesture stops the recording the same way as a release.
                        if(DatingAppApplication.getInstance().detectionPermissionRecordAudio()) {
                            stopRecording();
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs.
                return false;

            }
        });

        playerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerButton.play();
            }
        });

        playerButton.setPlayStateChangerListener(new PlayerButton.PlayStateChangeListener() {
            @Override
            public void onPrepare() {

            }

            @Override
            public void onPlay() {
                Log.d(TAG, "onPlay");
                // The player is null on first play and after every refresh, so it is built here
                // from the current mediaPath with this activity as completion listener; otherwise
                // the existing player resumes.
                if (player == null) {
                    player = MediaPlayer.create(CERecordingActivity.this, Uri.fromFile(new File(mediaPath)));
                    player.setLooping(false);
                    player.setVolume(1f, 1f);
                    player.setOnCompletionListener(CERecordingActivity.this);
                    playInternal();
                } else {
                    playInternal();
                }
            }

            @Override
            public void onPause() {
                Log.d(TAG, "onPause");
                pause();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                Log.d(TAG, "mediaPath: " + mediaPath);
                i.putExtra(c_RecordingPath, mediaPath);
                // The length is put as a long in milliseconds, so it must be read back as a long
                // extra.
                i.putExtra(c_RecordingLength, recordingLength);
                setResult(c_RecordingPResultCode, i);
                finish();
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero length makes the refresh show the recording layout again, and clearing
                // soundMeter makes the next press create a new recorder. The player is only
                // stopped here, because the refresh leaves it untouched when the length is short.
                recordingLength = 0;
                soundMeter = null;

                if (player != null) {
                    if (player.isPlaying()) {
                        player.stop();
                    }
                }
                refreshRecordingViewStatus();
            }
        });
    }

    private void stopRcordingAnimation() {
        recordingAnimView.setImageResource(R.drawable.ce_recording_voice_tube_icon_right);
        recordingAnimView.setBackground(null);
        if(animationDrawable != null) {
            animationDrawable.stop();
        }
    }

    private void playInternal() {
        // Start is skipped while the clip is already playing; any exception from start is logged
        // and swallowed.
        if (!player.isPlaying()) {
            try {
                player.start();
            } catch (Exception ex) {
                Log.w(TAG, StringUtil.getStackTraceString(ex));
            }
        }
    }

    /**
     * 暂停播放录音
     */
    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    private void startRecording() {
        recordVoiceButton.setVisibility(View.VISIBLE);
        if (soundMeter == null) {
            soundMeter = new SoundMeter(this, "introduction");
        }
        // Start time and length are reset together so the poll measures from this press.
        recordingStartTime = System.currentTimeMillis();
        recordingLength=0;

        audioDurationView.setText("0'");
        soundMeter.start();
        // The first tick comes 300 ms after the press; each tick posts the next one until
        // stopRecording removes it.
        pollHandler.postDelayed(soundMeterPollTask, 300);
    }

    private Runnable soundMeterPollTask = new Runnable() {
        @Override
        public void run() {
            recordingLength = System.currentTimeMillis() - recordingStartTime;
            Log.d(TAG, "soundMeterPollTask recordingLength:" + (int) recordingLength / 1000);
            // Integer division shows whole seconds, so 2400 ms is shown as 2'.
            audioDurationView.setText(recordingLength / 1000 + "'");

            pollHandler.postDelayed(soundMeterPollTask, 300);
        }
    };

    private void stopRecording() {
        // The recorder is stopped and the poll removed first, so recordingLength keeps the value
        // from the last tick.
        soundMeter.stop();
        pollHandler.removeCallbacks(soundMeterPollTask);
        // A too-short clip still stores its path in mediaPath, but the refresh below keeps the
        // recording layout.
        if (recordingLength < c_MinRecordingTime) {
            showToast(R.string.time_too_short);
        }
        mediaPath = soundMeter.getOuputFilePath();

        refreshRecordingViewStatus();
    }

    private void refreshRecordingViewStatus() {

        if (recordingLength < c_MinRecordingTime) {
            // Below the threshold the counter is reset and the recording controls stay visible.
            audioDurationView.setText("0'");
            recordingLayout.setVisibility(View.VISIBLE);
            playAndPauseLayout.setVisibility(View.GONE);
        } else {
            recordingLengthView.setText(recordingLength / 1000 + "'");
            // The player button's range is the clip length in milliseconds.
            playerButton.setMax((int) recordingLength);

            // Released and cleared so the next onPlay creates a player for the new mediaPath.
            if (player != null) {
                player.release();
            }
            player = null;

            recordingLayout.setVisibility(View.GONE);
            playAndPauseLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            // Reset and release free the player when the screen is destroyed.
            player.reset();
            player.release();
            player = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    }
}
