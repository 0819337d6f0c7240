/*
 * Plays one audio file with a MediaPlayer and keeps the dialog's widgets in step with it.
 * bindViews creates or resets the player and prepares it asynchronously; togglePlayback, seekTo
 * and the lifecycle hooks do nothing until onPrepared sets prepared. Starting playback runs a 50
 * ms RxJava timer on the main thread that copies the player position into the seek bar and the
 * position text, and pausing, completion or release disposes that timer. Widgets are held through
 * weak references, so the presenter does not keep the dialog's views alive.
 */
package com.alvilia.ubabe.core.mediapicker.feature.preview.audio;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.mediapicker.feature.preview.audio.PreviewAudioContract.Presenter;
import com.alvilia.ubabe.core.mediapicker.feature.preview.audio.PreviewAudioContract.PreviewAudioView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

class PreviewAudioPresenter extends Presenter<PreviewAudioView> {

    /**
     * Created on the first bindViews and reused after a reset for a later path; null before any
     * bind and after release.
     */
    private MediaPlayer mediaPlayer;
    private WeakReference<TextView> positionView;
    private WeakReference<AppCompatImageView> iconView;
    private WeakReference<AppCompatSeekBar> seekBarRef;
    /**
     * Subscription of the progress timer; non-null only from startPlayback until cancelTimer.
     */
    private Disposable progressTimer;
    /**
     * 是否初始化
     */
    private boolean prepared;
    /**
     * true = 播放
     * false = 暂停
     */
    private boolean playRequested;
    /**
     * 正在播放
     */
    private boolean playing;
    /**
     * 跳转中
     */
    private boolean seeking;

    @Override
    protected void onPause() {
        super.onPause();
        // Background pause only acts while actually playing; playRequested is left unchanged so onResume
        // can restart playback.
        pausePlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startPlayback();
    }

    @Override
    public void release() {
        cancelTimer();
        if (mediaPlayer != null) {
            // stop() throws while preparing or after a failed source; reset() and release() do not
            if (prepared) mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // With every flag cleared, a later bindViews starts again from the unprepared,
        // not-requested state.
        prepared = playing = playRequested = seeking = false;
        positionView = null;
        iconView = null;
        seekBarRef = null;
    }

    /**
     * Formats milliseconds as minutes and seconds: 83000 gives "01:23", but hours are dropped, so
     * 3,700,000 ms (61 min 40 s) shows "01:40".
     */
    private String formatTime(int time) {
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss", Locale.getDefault());
        // a duration, not a time of day: no zone offset
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date(time));
    }

    private void pausePlayback() {
        // Has no effect unless a prepared player is actually playing, so a second call or a call
        // before preparation does nothing.
        if (mediaPlayer == null || !prepared || !playing) return;
        mediaPlayer.pause();
        if (iconView != null && iconView.get() != null)
            iconView.get().setImageResource(R.drawable.mp_audio_pause);
        playing = false;
        cancelTimer();
    }

    private void startPlayback() {
        // Needs a prepared player and a user request; the playing check returns early when
        // onResume comes while already playing.
        if (mediaPlayer == null || !prepared || !playRequested || playing) return;
        mediaPlayer.start();
        if (iconView != null && iconView.get() != null)
            iconView.get().setImageResource(R.drawable.mp_audio_play);
        // Disposes any earlier timer so only one subscription updates the views.
        cancelTimer();
        // refresh the progress every 50 ms while playing
        progressTimer = Observable.interval(50L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) {
                // A tick still queued after release finds the player gone and stops here.
                if (mediaPlayer == null || !prepared) return;
                // While the user drags, only the position text follows the player; the thumb stays
                // under the finger.
                if (!seeking && seekBarRef != null && seekBarRef.get() != null)
                    seekBarRef.get().setProgress(mediaPlayer.getCurrentPosition());
                if (positionView != null)
                    updatePosition(positionView.get(), mediaPlayer.getCurrentPosition());
            }
        }).subscribe();
        playing = true;
    }

    private void cancelTimer() {
        if (progressTimer != null) {
            if (!progressTimer.isDisposed()) progressTimer.dispose();
            progressTimer = null;
        }
    }

    @Override
    void togglePlayback() {
        // Taps before onPrepared are ignored, so playRequested changes only on a ready player.
        if (mediaPlayer == null || !prepared) return;
        playRequested = !playRequested;
        if (playRequested) startPlayback();
        else pausePlayback();
    }

    @Override
    void bindViews(String path, TextView position, TextView duration, AppCompatImageView imageView, AppCompatSeekBar seekBar) {
        if (TextUtils.isEmpty(path) || position == null || duration == null || imageView == null || seekBar == null)
            return;
        this.positionView = new WeakReference<>(position);
        WeakReference<TextView> durationRef = new WeakReference<>(duration);
        this.iconView = new WeakReference<>(imageView);
        this.seekBarRef = new WeakReference<>(seekBar);
        // The listeners are attached only once, on the player's first creation.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Preparation does not start playback; the first tap on the control does.
                    prepared = true;
                    if (durationRef.get() != null)
                        durationRef.get().setText(formatTime(mp.getDuration()));
                    if (seekBarRef.get() != null)
                        seekBarRef.get().setMax(mp.getDuration());
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // at the end the player stops, so the next tap plays again from the start
                    playing = playRequested = false;
                    cancelTimer();
                    if (iconView.get() != null)
                        iconView.get().setImageResource(R.drawable.mp_audio_pause);
                }
            });
        } else {
            // Returns a player used for an earlier path to its idle state so that setDataSource is
            // accepted again.
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
        try {
            mediaPlayer.setDataSource(path);
            // prepareAsync returns at once and prepared becomes true only in the callback; if
            // setDataSource throws an IOException, the player stays unprepared and every control
            // does nothing.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    void seekTo(int progress) {
        // positionView is set only when bindViews received all of its arguments.
        if (mediaPlayer == null || !prepared || positionView == null) return;
        mediaPlayer.seekTo(progress);
        // Updates the text right away instead of waiting for a tick, which also covers a paused
        // player with no timer running.
        updatePosition(positionView.get(), progress);
    }

    @Override
    void setSeeking(boolean seeking) {
        // Set when the fragment's seek bar drag starts and ends; read by the progress timer.
        this.seeking = seeking;
    }

    private void updatePosition(TextView textView, int progress) {
        if (textView == null) return;
        textView.setText(formatTime(progress));
    }
}
