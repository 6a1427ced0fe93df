/*
 * Shows a recording panel and drives a SoundMeter. start() reveals the view, starts the meter and
 * posts a task that writes the elapsed whole seconds to a caption every 300 ms. stop() halts the
 * meter, removes the task, fixes the final length and warns by toast if it is under one second.
 * isRecordingValide, getRecordingLength and getRecordingPath then report on that take. Child views
 * and the handler are looked up only on the first start(), so they exist only after it.
 */
package com.telvelin.cecommon.customview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvelin.cecommon.R;
import com.telvelin.cecommon.storage.CacheObject;
import com.telvelin.cecommon.utils.SoundMeter;
import com.telvelin.cecommon.utils.ViewUtil;

public class RecordingVoiceView extends RelativeLayout
{
    /**
     * Minimum length in milliseconds; shorter takes raise a toast in stop() and make
     * isRecordingValide false.
     */
    private final static long c_MinRecordingTime = 1000;
    
    private ImageView voiceIconImage;
    private LinearLayout voiceHitAreaLayout;
    private TextView voiceHintSubtitleText;
    private SoundMeter soundMeter;
    
    private Runnable soundMeterPollTask;

    private Handler pollHandler;
    private long recordingStartTime = 0;
    private long recordingLength = 0;
    /**
     * Guards the one-time lookup in initFields, which is deferred to the first start() while the
     * layout itself is inflated in the constructor.
     */
    private boolean fieldsInited = false;
    private boolean isStarted = false;
    
    public RecordingVoiceView(Context context)
    {
        super(context);
        init(context);
    }

    public RecordingVoiceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public RecordingVoiceView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }  
    
    private void init(Context context)
    {
        View.inflate(context, R.layout.ce_recording_voice_area, this);
    }
    
    private void initFields()
    {
        voiceHitAreaLayout = (LinearLayout) findViewById(R.id.ce_activity_up_load_body_show_voice_icon_layout);
        voiceHintSubtitleText = (TextView) findViewById(R.id.ce_recording_voice_area_icon_text);
        voiceIconImage = (ImageView) findViewById(R.id.ce_recording_voice_area_icon_image);
        soundMeterPollTask = new Runnable() {

            @Override
            public void run()
            {
                recordingLength = System.currentTimeMillis() - recordingStartTime;
                // The cast binds before the division, so 2450 ms shows as 2450/1000 = 2, written
                // 2'.
                voiceHintSubtitleText.setText( (int)recordingLength/1000 + "'");
                // Reschedules itself every 300 ms until stop() removes it. stop() then takes the
                // final length.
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
    
    private void startRecording()
    {
        setVisibility(View.VISIBLE);
        voiceHitAreaLayout.setVisibility(View.VISIBLE);
        
        // Created on the first start and reused afterwards, so one cache name is drawn per view
        // and later takes go through the same meter.
        if (soundMeter == null) soundMeter = new SoundMeter(getContext(), CacheObject.getRandomCacheName());
        recordingStartTime = System.currentTimeMillis();
        recordingLength = 0;
        voiceHintSubtitleText.setText("0'");
        voiceIconImage.setImageResource(R.drawable.up_voice_icon_blue);
        soundMeter.start();
        isStarted = true;
        // Posted after isStarted is set, so stop() treats the recording as running and removes
        // this task.
        pollHandler.postDelayed(soundMeterPollTask, 300);
    }
    
    public void stop(boolean hideView)
    {
        // stop() before any start(), or a second stop(), does nothing and leaves the last length
        // as it was.
        if (isStarted)
        {
            soundMeter.stop();
            isStarted = false;
            pollHandler.removeCallbacks(soundMeterPollTask);
            // Measured again from the start time instead of taken from the poll task, so the
            // length is exact rather than up to 300 ms old.
            recordingLength = System.currentTimeMillis() - recordingStartTime;
            voiceIconImage.setImageResource(R.drawable.up_voice_icon);
            if (recordingLength < c_MinRecordingTime)
            {
                ViewUtil.showToast(getContext(), R.string.time_too_short);
            }
            
            // INVISIBLE keeps the view's layout space.
            if (hideView) setVisibility(View.INVISIBLE);
        }
    }
    
    public boolean isRecordingValide()
    {
        return recordingLength >= c_MinRecordingTime;
    }
    
    public long getRecordingLength()
    {
        return recordingLength; 
    }
    
    public String getRecordingPath()
    {
        // Needs at least one start(); before that the meter is null.
        return soundMeter.getOuputFilePath();
    }
}
