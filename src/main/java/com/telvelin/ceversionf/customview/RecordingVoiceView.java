/*
 * Shows an inflated recording area while a SoundMeter records to a cache file, with a seconds
 * counter refreshed every 300 ms through a Handler. Callers call start() to look up child views on
 * first use, reset the timer and begin recording, then stop(hideView) to end it, take the final
 * length and show a toast when it is under one second. isRecordingValide, getRecordingLength and
 * getRecordingPath read the results afterwards. The SoundMeter is created on the first start and
 * reused for every later recording.
 */
package com.telvelin.ceversionf.customview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvelin.cecommon.storage.CacheObject;
import com.telvelin.cecommon.utils.SoundMeter;
import com.telvelin.cecommon.utils.ViewUtil;
import com.telvelin.ceversionf.R;

public class RecordingVoiceView extends RelativeLayout {

    /**
     * Threshold in milliseconds (1000) used by both the too-short toast in stop() and
     * isRecordingValide().
     */
    private static final long c_MinRecordingTime = 1 * 1000;

    private Handler pollHandler;
    private TextView voiceHintSubtitleText;

    private long recordingStartTime = 0;
    private long recordingLength = 0;
    /**
     * Makes sure views are looked up and the poll task is built only on the first start(), after
     * inflation has added the children.
     */
    private boolean fieldsInited = false;
    private Runnable soundMeterPollTask;
    private RelativeLayout voiceHitAreaLayout;
    private SoundMeter soundMeter;

    private boolean isNeedRecordingAnim;
    private int recordingAnimBackgroundRes;
    private ImageView recordingAnimView;

    /**
     * True only between startRecording and stop. When no recording is running, stop does nothing,
     * so a second stop neither stops the meter twice nor recomputes the length.
     */
    private boolean isStarted = false;

    public RecordingVoiceView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public RecordingVoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecordingVoiceView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Adds the layout's children to this view; they are looked up later in initFields, not here.
     */
    private void init(Context context) {
        inflate(context, R.layout.f_recording_voice_area, this);
    }

    private void initFields() {

        voiceHitAreaLayout = (RelativeLayout) findViewById(R.id.f_activity_recording_voice_area);
        voiceHintSubtitleText = (TextView) findViewById(R.id.f_activity_recording_audio_duration_text_area);
        recordingAnimView = (ImageView) findViewById(R.id.recording_voice_area_right_icon);

        soundMeterPollTask = new Runnable() {
            @Override
            public void run() {
                // recordingLength is updated here every 300 ms and once more by stop(). For
                // example, 2350 ms elapsed shows "2'". The task reposts itself until stop()
                // removes it.
                recordingLength = System.currentTimeMillis() - recordingStartTime;
                voiceHintSubtitleText.setText((int)recordingLength / 1000 + "'");
                pollHandler.postDelayed(soundMeterPollTask, 300);
            }
        };
        // A no-argument Handler binds to the looper of the thread calling start(), so the poll
        // task runs there; it updates the TextView, so that thread must be the UI thread.
        pollHandler = new Handler();
    }

    public void start() {
        if (!fieldsInited) {
            initFields();
            fieldsInited = true;
        }
        startRecording();
    }

    /**
     * Requires start() to have run at least once, because the text view is only looked up in
     * initFields.
     */
    public void setSubTitleText(String text) {
        voiceHintSubtitleText.setText(text);
    }

    public void setIsNeedRecordingAnim(boolean isNeedRecordingAnim) {
        this.isNeedRecordingAnim = isNeedRecordingAnim;
    }

    public void setRecordingAnimBackgroundRes(int recordingAnimBackgroundRes) {
        this.recordingAnimBackgroundRes = recordingAnimBackgroundRes;
    }

    private void startRecording() {
        setVisibility(View.VISIBLE);
        voiceHitAreaLayout.setVisibility(View.VISIBLE);

        if (soundMeter == null) {
            soundMeter = new SoundMeter(getContext(), CacheObject.getRandomCacheName());
        }

        // Reset before starting so the getters read 0 until the first tick, not the previous
        // recording's length.
        recordingStartTime = System.currentTimeMillis();
        recordingLength = 0;
        voiceHintSubtitleText.setText("0" + "'");
        soundMeter.start();

        isStarted = true;

        pollHandler.postDelayed(soundMeterPollTask, 300);
    }

    /**
     * The pending tick is removed before the length is recomputed, so a later tick can't overwrite
     * the final value. Example: stopping 800 ms after start gives recordingLength 800, which is
     * below 1000, so the toast shows and isRecordingValide returns false. With hideView false the
     * area stays visible.
     */
    public void stop(boolean hideView) {
        if (isStarted) {
            soundMeter.stop();
            isStarted = false;

            pollHandler.removeCallbacks(soundMeterPollTask);
            recordingLength = System.currentTimeMillis() - recordingStartTime;

            if (recordingLength < c_MinRecordingTime) {
                ViewUtil.showToast(getContext(), R.string.time_too_short);
            }

            if (hideView) {
                setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Uses the value from the last stop, or from the latest 300 ms tick while recording is still
     * running.
     */
    public boolean isRecordingValide() {
        return recordingLength >= c_MinRecordingTime;
    }

    public long getRecordingLength() {
        return recordingLength;
    }

    /**
     * Requires start() to have created the SoundMeter.
     */
    public String getRecordingPath() {
        return soundMeter.getOuputFilePath();
    }
}
