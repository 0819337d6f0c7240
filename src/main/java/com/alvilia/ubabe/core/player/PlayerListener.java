/*
 * Callbacks for playback events. All except onSourceChanged receive the MediaPlayer involved.
 * Progress updates include an optional SeekBar and whether the user made the change.
 */
package com.alvilia.ubabe.core.player;

import android.media.MediaPlayer;
import android.widget.SeekBar;

import androidx.annotation.Nullable;

public interface PlayerListener {
    void onPrepared(MediaPlayer mp);

    void onBufferingUpdate(MediaPlayer mp, int percent);

    void onProgressChanged(MediaPlayer mp, @Nullable SeekBar seekbar, boolean fromUser, int progress, int max);

    void onStarted(MediaPlayer mp);

    void onCompletion(MediaPlayer mp);

    void onError(MediaPlayer mp);

    void onSeekComplete(MediaPlayer mp);

    void onSourceChanged(String source);
}
