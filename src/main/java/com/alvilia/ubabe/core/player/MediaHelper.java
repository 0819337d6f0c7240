// Declaration only: filled by issue 7 (voice comments).
package com.alvilia.ubabe.core.player;

import android.content.Context;

/**
 * The app's audio player over android.media.MediaPlayer; reports to one PlayerListener.
 */
public class MediaHelper {

    public MediaHelper(Context context) {
    }

    public MediaHelper setUpdateInterval(int interval) {
        return this;
    }

    public MediaHelper setLooping(boolean looping) {
        return this;
    }

    public void setPlayerListener(PlayerListener listener) {
    }

    public void play(String url) {
    }

    public boolean togglePlay() {
        return false;
    }

    public boolean isPlaying() {
        return false;
    }

    public boolean isPaused() {
        return false;
    }

    public void pause() {
    }

    public void release() {
    }
}
