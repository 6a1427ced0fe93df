/*
 * Records a voice clip through a SoundMeter while an inflated panel shows the elapsed time.
 * start() looks up the child views once, makes the panel visible, starts the meter and posts a
 * task that rewrites the caption with whole seconds every 300 ms. stop(hideView) halts the meter
 * and task, stores the final length, warns by toast below one second and can hide the view. The
 * recording length and path getters describe the last take, and setSubTitleText lets callers
 * replace the caption text.
 */
package com.telvelin.cecommon.customview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvelin.cecommon.R;
import com.telvelin.cecommon.storage.CacheObject;
import com.telvelin.cecommon.utils.SoundMeter;
import com.telvelin.cecommon.utils.ViewUtil;

public class RecordingVoiceView2 extends RelativeLayout
{
    /**
     * Takes shorter than this many milliseconds raise a toast in stop() and fail
     * isRecordingValide.
     */
    private final static long c_MinRecordingTime = 1000;
    
    private RelativeLayout voiceHitAreaLayout;
    private TextView voiceHintSubtitleText;
    private SoundMeter soundMeter;
    private ImageView recordingAnimView;
    private Runnable soundMeterPollTask;
    private boolean isNeedRecordingAnim;
    private int recordingAnimBackgroundRes;
    
    private Handler pollHandler;
    private long recordingStartTime = 0;
    private long recordingLength = 0;
    /**
     * Set once initFields has run on the first start(); until then the view fields and handler are
     * null.
     */
    private boolean fieldsInited = false;
    private boolean isStarted = false;
    
    public RecordingVoiceView2(Context context)
    {
        super(context);
        init(context);
    }

    public RecordingVoiceView2(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public RecordingVoiceView2(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }  
    
    private void init(Context context)
    {
        View.inflate(context, R.layout.ce_recording_voice_area_b, this);
    }
    
    private void initFields()
    {
        voiceHitAreaLayout = (RelativeLayout) findViewById(R.id.f_activity_recording_voice_area);
        voiceHintSubtitleText = (TextView) findViewById(R.id.f_activity_recording_audio_duration_text_area);
        recordingAnimView = (ImageView) findViewById(R.id.recording_voice_area_right_icon);
        soundMeterPollTask = new Runnable() {

            @Override
            public void run()
            {
                recordingLength = System.currentTimeMillis() - recordingStartTime;
                // The int cast applies to recordingLength before dividing, so 3999 ms reads 3 and
                // 4000 ms reads 4.
                voiceHintSubtitleText.setText( (int)recordingLength/1000 + "'");
                // Repeats every 300 ms until stop() removes it. stop() then takes the final
                // length.
                pollHandler.postDelayed(soundMeterPollTask, 300);
            }};
        pollHandler = new Handler();
    }
    
    public void start()
    {
        if (!fieldsInited) 
        {
            initFields();
            fieldsInited = true;
        }
        startRecording();
    }
    
    /**
     * Works only after start() has run once, since the caption view is looked up there; while
     * recording, the poll task overwrites this text within 300 ms.
     */
    public void setSubTitleText(String value)
    {
        voiceHintSubtitleText.setText(value);
    }
    
    public void setIsNeedRecordingAnim(boolean isNeedRecordingAnim)
    {
        this.isNeedRecordingAnim = isNeedRecordingAnim;
    }
    
    public void setRecordingAnimBackgroundRes(int recordingAnimBackgroundRes)
    {
        this.recordingAnimBackgroundRes = recordingAnimBackgroundRes;
    }
    
    private void startRecording()
    {
        setVisibility(View.VISIBLE);
        voiceHitAreaLayout.setVisibility(View.VISIBLE); 
        // Built on the first start and kept, so every later take reuses this meter and its cache
        // name.
        if (soundMeter == null) soundMeter = new SoundMeter(getContext(), CacheObject.getRandomCacheName());
        recordingStartTime = System.currentTimeMillis();
        recordingLength = 0;
        voiceHintSubtitleText.setText("0'");
        // The meter starts before isStarted is set and before the first caption update is posted.
        soundMeter.start();
        isStarted = true;
        pollHandler.postDelayed(soundMeterPollTask, 300);
    }
    
    public void stop(boolean hideView)
    {
        // Guards against stopping a meter that is not running; repeated calls do nothing.
        if (isStarted)
        {
            soundMeter.stop();
            isStarted = false;
            pollHandler.removeCallbacks(soundMeterPollTask);
            // Length comes from the clock at stop time, not from the last poll, so a 1150 ms take
            // is kept as 1150.
            recordingLength = System.currentTimeMillis() - recordingStartTime;
            if (recordingLength < c_MinRecordingTime)
            {
                // Only warns; the short take's length is still stored and reported.
                ViewUtil.showToast(getContext(), R.string.time_too_short);
            }
            
            if (hideView) setVisibility(View.INVISIBLE);
        }
    }
    
    public boolean isRecordingValide()
    {
        // Uses the same 1000 ms threshold as the toast in stop().
        return recordingLength >= c_MinRecordingTime;
    }
    
    public long getRecordingLength()
    {
        return recordingLength; 
    }
    
    public String getRecordingPath()
    {
        // Needs start() to have run at least once; before that the meter is null.
        return soundMeter.getOuputFilePath();
    }
}
