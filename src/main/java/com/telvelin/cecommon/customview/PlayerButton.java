/*
 * Draws a grey ring, a theme-coloured arc for elapsed time, and a play or pause icon, driven by
 * three states: Idle, Playing and Pause. While playing, elapsed time is progress plus the uptime
 * since playStartTime. The tick runnable redraws every c_FrameDelay ms and drops to Idle with
 * progress 0 once max is reached. The listener hears onPrepare, onPlay and onPause from play only;
 * reaching the end and setMax call none of them.
 */
package com.telvelin.cecommon.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.telvelin.cecommon.R;

/**
 * A round play/pause button whose ring fills over max ms of playing. play() toggles; when the
 * ring is full the button goes back to idle by itself.
 */
public class PlayerButton extends View {
    private static final String TAG = PlayerButton.class.getSimpleName();
    /**
     * 50 ms between redraws while playing, about 20 frames a second.
     */
    private static final long c_FrameDelay = 50;

    public interface PlayStateChangeListener {
        void onPrepare();

        void onPlay();

        void onPause();
    }

    private enum Status {
        Idle,
        Playing,
        Pause
    }

    private Status status = Status.Idle;
    private PlayStateChangeListener playStateChangeListener;
    private int max;
    /** ms played before the current run */
    private long progress;
    /**
     * Uptime in ms when the current run began. Added to progress, it gives the elapsed time while
     * Playing.
     */
    private long playStartTime;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    private final Path playPath = new Path();

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // A tick left in the queue after a pause does nothing, because removeCallbacks and
            // this check both stop it.
            if (status != Status.Playing) {
                return;
            }
            // For example, max 3000 with 1000 ms saved and 2000 ms into this run reaches 3000 and
            // ends playback. With max 0, the first tick ends it at once.
            if (getProgress() >= max) {
                status = Status.Idle;
                progress = 0;
            } else {
                // Reposting only while below max lets the tick stop itself at the end without a
                // separate stop call.
                postDelayed(this, c_FrameDelay);
            }
            invalidate();
        }
    };

    public PlayerButton(Context context) {
        super(context);
    }

    public PlayerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPlayStateChangerListener(PlayStateChangeListener listener) {
        playStateChangeListener = listener;
    }

    /**
     * The length in ms the ring stands for; goes back to idle with an empty ring.
     */
    public void setMax(int max) {
        // Removing a pending tick first keeps it from running against the new max.
        removeCallbacks(tick);
        this.max = max;
        status = Status.Idle;
        progress = 0;
        invalidate();
    }

    /**
     * Idle or paused goes to playing (onPrepare first when idle), playing goes to paused.
     */
    public void play() {
        if (status == Status.Playing) {
            // Runs before the status change, because getProgress adds the running time only while
            // Playing. Folding it into progress keeps it across the pause.
            progress = getProgress();
            status = Status.Pause;
            removeCallbacks(tick);
            if (playStateChangeListener != null) {
                playStateChangeListener.onPause();
            }
        } else {
            if (status == Status.Idle && playStateChangeListener != null) {
                playStateChangeListener.onPrepare();
            }
            status = Status.Playing;
            // A resumed run starts timing now, on top of the progress saved at the pause.
            playStartTime = SystemClock.uptimeMillis();
            if (playStateChangeListener != null) {
                playStateChangeListener.onPlay();
            }
            post(tick);
        }
        invalidate();
    }

    private long getProgress() {
        return status == Status.Playing ? progress + SystemClock.uptimeMillis() - playStartTime : progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // The stroke is a twelfth of the shorter side, and the radius subtracts it so the ring
        // stays inside the view. For example, 120 px gives a stroke of 10 and a radius of 50,
        // reaching at most 55 from the centre.
        float stroke = size / 12;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = size / 2 - stroke;
        int color = getResources().getColor(R.color.ce_theme_color);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, r, paint);
        // With max 0 there is no arc, which also avoids dividing by zero.
        if (max > 0) {
            paint.setColor(color);
            ringRect.set(cx - r, cy - r, cx + r, cy + r);
            // The sweep starts at the top (-90 degrees) and runs clockwise. Progress is capped at
            // max so the arc never passes a full circle; for example, 1500 of 3000 ms gives 180
            // degrees.
            canvas.drawArc(ringRect, -90, 360f * Math.min(getProgress(), max) / max, false, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        // The icon is r tall. Pause bars show while playing and the play triangle shows otherwise,
        // so the icon shows what a tap on play() would do.
        float s = r / 2;
        if (status == Status.Playing) {
            canvas.drawRect(cx - s * 0.7f, cy - s, cx - s * 0.2f, cy + s, paint);
            canvas.drawRect(cx + s * 0.2f, cy - s, cx + s * 0.7f, cy + s, paint);
        } else {
            playPath.reset();
            playPath.moveTo(cx - s * 0.6f, cy - s);
            playPath.lineTo(cx + s, cy);
            playPath.lineTo(cx - s * 0.6f, cy + s);
            playPath.close();
            canvas.drawPath(playPath, paint);
        }
    }
}
