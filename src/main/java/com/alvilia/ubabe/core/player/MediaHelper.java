/*
 * Four flags track the player between calls: preparing while an async prepare is pending, prepared
 * once it completes, startWhenPrepared for whether playback begins then, and paused after pausing
 * a playing source. play() sets them and the MediaPlayer callbacks advance or clear them.
 * togglePlay, pause and isPlaying read them so they behave sensibly during preparation. release()
 * drops the player, and the next play() builds a new one.
 */
package com.alvilia.ubabe.core.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * The app's audio player over android.media.MediaPlayer; reports to one PlayerListener. play()
 * drops whatever was playing, so one source plays at a time; while playing, the position is
 * reported every update interval.
 */
public class MediaHelper implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener {

    private final Context context;
    /**
     * Main-looper handler, so progress reports reach the listener on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private PlayerListener listener;
    private String source;
    private int updateInterval = 1000;
    private boolean looping;
    private boolean prepared;
    private boolean preparing;
    private boolean startWhenPrepared;
    private boolean paused;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying()) {
                if (listener != null) {
                    listener.onProgressChanged(player, null, false, player.getCurrentPosition(), player.getDuration());
                }
                // Reposts itself; once playback stops, the next run finds the player idle and the
                // chain ends.
                handler.postDelayed(this, updateInterval);
            }
        }
    };

    public MediaHelper(Context context) {
        // Holds the application context, so the helper keeps no activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * A new interval takes effect from the next scheduled report, since each repost reads the
     * field.
     */
    public MediaHelper setUpdateInterval(int interval) {
        this.updateInterval = interval;
        return this;
    }

    public MediaHelper setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) {
            player.setLooping(looping);
        }
        return this;
    }

    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Stops the current source and plays url from its start once it is prepared.
     */
    public void play(String url) {
        // Stops reports about the old source before the player is reset.
        handler.removeCallbacks(progressTask);
        if (player == null) {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setOnBufferingUpdateListener(this);
            player.setOnSeekCompleteListener(this);
        } else {
            // Reset returns a reused player to the idle state so a new data source can be set.
            player.reset();
        }
        prepared = false;
        paused = false;
        // Asks for playback as soon as the async prepare finishes in onPrepared.
        startWhenPrepared = true;
        preparing = true;
        source = url;
        if (listener != null) {
            listener.onSourceChanged(url);
        }
        try {
            player.setDataSource(url);
            player.setLooping(looping);
            player.prepareAsync();
        } catch (Exception e) {
            startWhenPrepared = false;
            preparing = false;
            player.reset();
            if (listener != null) {
                listener.onError(player);
            }
        }
    }

    /**
     * Pauses when playing, otherwise resumes (or starts again after the end).
     *
     * @return true when it plays (or will, once prepared) after the call
     */
    public boolean togglePlay() {
        if (player == null || source == null) {
            return false;
        }
        if (!prepared && !preparing) {
            // the source failed: try it again
            play(source);
            return true;
        }
        if (!prepared) {
            // During preparation a toggle only flips whether onPrepared will start. The first
            // toggle after play() returns false and preparation ends without playing; a second
            // returns true again.
            startWhenPrepared = !startWhenPrepared;
            return startWhenPrepared;
        }
        if (player.isPlaying()) {
            pause();
            return false;
        }
        start();
        return true;
    }

    public boolean isPlaying() {
        // While preparing, this reports the pending intent, so a play button shows the right state
        // before sound begins.
        return player != null && (prepared ? player.isPlaying() : startWhenPrepared);
    }

    public boolean isPaused() {
        return player != null && prepared && paused;
    }

    public void pause() {
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
            paused = true;
            handler.removeCallbacks(progressTask);
        } else if (!prepared) {
            startWhenPrepared = false;
        }
    }

    public void release() {
        handler.removeCallbacks(progressTask);
        if (player != null) {
            player.release();
            player = null;
        }
        // Clears every flag and the source, so togglePlay returns false until play() is called
        // again.
        prepared = false;
        preparing = false;
        paused = false;
        startWhenPrepared = false;
        source = null;
    }

    private void start() {
        player.start();
        paused = false;
        if (listener != null) {
            listener.onStarted(player);
        }
        // Removing before posting keeps a single progress chain running.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        preparing = false;
        if (listener != null) {
            listener.onPrepared(mp);
        }
        // Starts only if no pause or toggle withdrew the request while preparing.
        if (startWhenPrepared) {
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // prepared stays true, so togglePlay after the end starts the same source again without
        // preparing it.
        handler.removeCallbacks(progressTask);
        paused = false;
        if (listener != null) {
            listener.onCompletion(mp);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        handler.removeCallbacks(progressTask);
        prepared = false;
        preparing = false;
        paused = false;
        startWhenPrepared = false;
        // Resets the player so the player and the flags agree that nothing is loaded; togglePlay
        // then replays the source.
        mp.reset();
        if (listener != null) {
            listener.onError(mp);
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (listener != null) {
            listener.onBufferingUpdate(mp, percent);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (listener != null) {
            listener.onSeekComplete(mp);
        }
    }
}
