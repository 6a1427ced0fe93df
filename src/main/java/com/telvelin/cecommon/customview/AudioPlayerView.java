/*
 * Shows one icon that plays a remote audio clip when tapped and pauses it on a second tap. The
 * first play downloads the file through ServerUtil, builds a MediaPlayer from the local copy and
 * keeps it for later plays. onClick routes each tap by the current Status, and every state change
 * goes through setStatus, which records the status and then redraws the icon on the main thread.
 * Detaching or resetPlayer releases the player, so the next play downloads again.
 */
package com.telvelin.cecommon.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telvelin.cecommon.server.IServerRequestHandler;
import com.telvelin.cecommon.server.ServerUtil;
import com.telvelin.cecommon.utils.StringUtil;
import com.telvelin.cecommon.R;

import java.io.File;

/**
 * Registers itself as its own click listener in init and as the completion listener of each player
 * it creates, so both entry points update the same status field.
 */
public class AudioPlayerView extends RelativeLayout implements View.OnClickListener, MediaPlayer.OnCompletionListener {
    private static final String TAG = AudioPlayerView.class.getSimpleName();

    private String audioPath;
    protected ImageView imageView;
    private MediaPlayer player;
    /**
     * Starts at Wait, which shows the play icon; the value decides both what a click does and
     * which icon is drawn.
     */
    private Status status = Status.Wait;
    protected int iconResId;
    protected int downloadingResId;
    protected int pauseResId;
    private Animation downloadingAnimation;
    /**
     * Length in milliseconds as MediaPlayer reports it; stays 0 until the first download has built
     * a player, and resetPlayer does not clear it.
     */
    private int fileDuration;
    private int audioAnimBackgroundRes;
    private boolean playAnimation;

    private enum Status {
        Wait,
        Playing,
        Pause,
        Downloading
    }

    /**
     * playing and pause fire from playInternal and pause. playOver fires from the Wait branch of
     * setStatus, so it also runs after a failed download, on resetPlayer and on detach, not only
     * when playback ends.
     */
    public interface AudioStatusListener
    {
        public void playing();
        public void pause();
        public void playOver();
    }

    private AudioStatusListener audioStatusListener;

    public AudioPlayerView(Context context) {
        super(context);
        init(context, null);
    }

    public AudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AudioPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.f_audio_player_view, this);
        // An attribute missing from the layout falls back to the default drawable given as the
        // second argument of getResourceId.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AudioPlayerView,
                0, 0);

        try {
            // attribute indices: play icon, downloading icon, pause icon
            iconResId = a.getResourceId(R.styleable.AudioPlayerView_ap_icon_1_play,
                    R.drawable.f_audio_play);
            downloadingResId = a.getResourceId(R.styleable.AudioPlayerView_ap_icon_2_downloading,
                    R.drawable.f_audio_downloading);
            pauseResId = a.getResourceId(R.styleable.AudioPlayerView_ap_icon_3_pause,
                    R.drawable.f_audio_pause);
        } catch (Exception e) {
            Log.w(TAG, StringUtil.getStackTraceString(e));
        } finally {
            a.recycle();
        }
        imageView = (ImageView) findViewById(R.id.f_auto_player_view_imageview);
        imageView.setImageResource(iconResId);
        setOnClickListener(this);
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public void setImageRes(int resId) {
        imageView.setImageResource(resId);
    }

    /**
     * Only the first play downloads the audio and builds the player. Later calls reuse it until
     * the view is detached or resetPlayer runs.
     */
    public void play() {
        // Downloading is set before the request, so onClick ignores further taps until a callback
        // moves the status on.
        if (player == null) {
            setStatus(Status.Downloading);
            ServerUtil.downloadObject(audioPath, new IServerRequestHandler<String>() {
                @Override
                public void success(String data) {
                    Log.d(TAG, "success download at " + data);
                    // resetPlayer or a detach during the download drops its result
                    if (status != Status.Downloading) return;
                    // data is the local path of the downloaded file, turned into a file Uri for
                    // MediaPlayer.create.
                    player = MediaPlayer.create(getContext(), Uri.fromFile(new File(data)));
                    player.setLooping(false);
                    player.setVolume(1, 1);
                    // The duration is only known once a player exists, so it is cached here for
                    // getFileDuration.
                    fileDuration = player.getDuration();
                    player.setOnCompletionListener(AudioPlayerView.this);
                    playInternal();
                }

                @Override
                public void fail(Request request, @Nullable Response response, Exception exception) {
                    Log.d(TAG,
                            "fail download object, exception=" + StringUtil.getStackTraceString(exception));
                    // Back to Wait so the play icon returns and the next tap tries the download
                    // again; the player stays null.
                    setStatus(Status.Wait);
                }
            }, null);
        } else {
            playInternal();
        }
    }

    /**
     * For a recycled row: releases the player and goes back to Wait, so the next play downloads
     * the path set after this call.
     */
    public void resetPlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        setStatus(Status.Wait);
    }

    public void setAudioAnimBackgroundRes(int audioAnimBackgroundRes) {
        this.audioAnimBackgroundRes = audioAnimBackgroundRes;
    }

    /**
     * With true, the animation-list of setAudioAnimBackgroundRes replaces the play/pause icons
     * from the next status change on: it runs while playing and rests on its first frame.
     */
    public void setPlayAnimation(boolean playAnimation) {
        this.playAnimation = playAnimation;
    }

    public int getFileDuration() {
        return fileDuration;
    }

    private void playInternal() {
        // A player that is already playing is left alone, so a second play call does not restart
        // it. The status is set before start so the pause icon shows as playback begins.
        if (!player.isPlaying()) {
            try {
                setStatus(Status.Playing);
                player.start();
                if (audioStatusListener != null) {
                    audioStatusListener.playing();
                }
            } catch (Exception e) {
                Log.w(TAG, StringUtil.getStackTraceString(e));
            }
        }
    }

    /**
     * Does nothing before a download has produced a player; the kept player resumes from its
     * position on the next play.
     */
    public void pause() {
        if (player != null) {
            setStatus(Status.Pause);
            player.pause();
            if (audioStatusListener != null) {
                audioStatusListener.pause();
            }
        }
    }

    public void setAudioStatusListener(AudioStatusListener listener) {
        // A null listener is ignored, so once a listener is set this method cannot clear it.
        if (listener != null) {
            audioStatusListener = listener;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The player is kept, so a later tap plays it again through playInternal without
        // downloading.
        setStatus(Status.Wait);
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while no path is set. Example: from Playing a tap calls pause, which
        // sets Pause; the next tap calls play, whose player is non-null, so it goes straight to
        // playInternal.
        if (!StringUtil.isNullOrEmpty(audioPath)) {
            switch (status) {
                case Wait:
                    play();
                    break;
                case Playing:
                    pause();
                    break;
                case Pause:
                    play();
                    break;
                case Downloading:
                default:
                    break;
            }
        }
    }

    /**
     * The field is written at once on the caller's thread, and the icon work is posted to the main
     * looper, so download and player callbacks can call this.
     */
    public synchronized void setStatus(final Status status) {
        this.status = status;
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (imageView.getAnimation() != null) {
                    imageView.setAnimation(null);
                    downloadingAnimation.cancel();
                }
                Log.d(TAG, "set view status " + status);
                // The switch reads the field when the runnable runs, not the status passed in. If
                // two calls are posted before either runs, both draw the latest status; only the
                // log line uses the parameter.
                switch (AudioPlayerView.this.status) {
                    case Wait:
                        imageView.setImageResource(iconResId);
                        if (audioStatusListener != null) {
                            audioStatusListener.playOver();
                        }
                        break;
                    case Playing:
                        imageView.setImageResource(pauseResId);
                        break;
                    case Downloading: {
                        if (downloadingAnimation == null) {
                            downloadingAnimation = AnimationUtils.loadAnimation(getContext(),
                                    R.anim.rotate);
                        }
                        imageView.setImageResource(downloadingResId);
                        imageView.invalidate();
                        imageView.setAnimation(downloadingAnimation);
                    }
                    break;
                    case Pause:
                        imageView.setImageResource(iconResId);
                        break;
                    default:
                        break;
                }
                // Downloading is left out so the rotating download icon is not replaced. The
                // drawable is cast to AnimationDrawable, so the resource must be an
                // animation-list. It is stopped and reset to frame 0 on every change, then started
                // again only for Playing.
                if (playAnimation && audioAnimBackgroundRes != 0
                        && AudioPlayerView.this.status != Status.Downloading) {
                    imageView.setImageResource(audioAnimBackgroundRes);
                    AnimationDrawable anim = (AnimationDrawable) imageView.getDrawable();
                    anim.stop();
                    anim.selectDrawable(0);
                    if (AudioPlayerView.this.status == Status.Playing) {
                        anim.start();
                    }
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Once the player is null, the next play() downloads the file again. Wait lets a click on
        // the reattached view play, and makes a download still running drop its result.
        if (player != null) {
            Log.d(TAG, "release player for " + getAudioPath());
            player.release();
            player = null;
        }
        setStatus(Status.Wait);
    }
}
