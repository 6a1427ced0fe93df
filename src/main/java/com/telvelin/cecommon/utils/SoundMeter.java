package com.telvelin.cecommon.utils;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.IOException;

/**
 * Records the microphone to a cache file and reports scaled, smoothed loudness.
 */
public class SoundMeter {
    static final String TAG = SoundMeter.class.getSimpleName();
    /**
     * Weight of the newest sample: 60% new reading and 40% previous average.
     */
    private static final double EMA_FILTER = 0.6;

    private Context context;
    private String name;
    private MediaRecorder mRecorder = null;
    private double mEMA = 0.0;

    public SoundMeter(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public void start() {
        // Recording only starts if external storage is mounted, even though the file goes to the
        // cache directory.
        if (!Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            // todo : add hint or alert here to tell the user the external
            // storage is not available
            return;
        }
        // A recorder that already exists is restarted instead of being configured again.
        if (mRecorder == null) {
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // Must stay the same as the path built in getOuputFilePath.
            mRecorder.setOutputFile(context.getCacheDir() + "/" + name);

            try {
                mRecorder.prepare();
                mRecorder.start();
                // Each new recording starts its average from zero.
                mEMA = 0.0;
            } catch (IllegalStateException e) {
                Log.w(TAG, StringUtil.getStackTraceString(e));
                mRecorder.release();
                mRecorder = null;
            } catch (IOException e) {
                Log.w(TAG, StringUtil.getStackTraceString(e));
                mRecorder.release();
                mRecorder = null;
            }
        } else {
            this.restart();
        }
    }

    public String getOuputFilePath() {
        return context.getCacheDir() + "/" + name;
    }

    public void stop() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (IllegalStateException e) {
                Log.w(TAG, StringUtil.getStackTraceString(e));
            } catch (Exception e) {
                Log.e(TAG, StringUtil.getStackTraceString(e));
            } finally {
                // Releases and clears the recorder even if stop fails, so the next start builds a new one.
                mRecorder.release();
                mRecorder = null;
            }
        }
    }

    public void pause() {
        if (mRecorder != null) {
            // A stopped recorder can't record again without being set up anew, so it is released
            // and the next start or restart builds a new one.
            stop();
        }
    }

    public void restart() {
        if (mRecorder != null) {
            mRecorder.start();
        } else {
            start();
        }
    }

    public double getAmplitude() {
        if (mRecorder != null) {
            // getMaxAmplitude reports the peak since its previous call. For example, 13500 /
            // 2700.0 = 5.0.
            return (mRecorder.getMaxAmplitude() / 2700.0);
        } else
            return 0;

    }

    public double getAmplitudeEMA() {
        double amp = getAmplitude();
        // Example: previous 1.0 and new 2.0 give 0.6*2.0 + 0.4*1.0 = 1.6.
        mEMA = EMA_FILTER * amp + (1.0 - EMA_FILTER) * mEMA;
        return mEMA;
    }
}
