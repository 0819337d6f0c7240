/*
 * Implements every PlayerListener callback with an empty body, so a subclass overrides only the
 * events it needs. All other callbacks are ignored.
 */
package com.alvilia.ubabe.core.player;

import android.media.MediaPlayer;
import android.widget.SeekBar;

import androidx.annotation.Nullable;

public abstract class PlayerListenerAdapter implements PlayerListener {
    public PlayerListenerAdapter() {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    @Override
    public void onProgressChanged(MediaPlayer mp, @Nullable SeekBar seekbar, boolean fromUser, int progress, int max) {
    }

    @Override
    public void onStarted(MediaPlayer mp) {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    }

    @Override
    public void onError(MediaPlayer mp) {
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }

    @Override
    public void onSourceChanged(String source) {
    }
}
