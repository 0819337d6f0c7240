// Declaration only: filled by issue 4 (video player).
package com.alvilia.ubabe.core.widget.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TableLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The app's video view over ijkplayer's IMediaPlayer.
 */
public class IjkVideoView extends FrameLayout {

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHudView(TableLayout hudView) {
    }

    public void setMediaController(MediaController controller) {
    }

    public void setRender(int render) {
    }

    public IRenderView getRenderView() {
        return null;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
    }

    public void setVideoURI(Uri uri) {
    }

    public void start() {
    }

    public void pause() {
    }

    public boolean isPlaying() {
        return false;
    }

    public void seekTo(int msec) {
    }

    public int getCurrentPosition() {
        return 0;
    }

    public int getDuration() {
        return 0;
    }

    public Bitmap getShortcut() {
        return null;
    }

    public void stopPlayback() {
    }

    public void release(boolean clearTargetState) {
    }

    public void stopBackgroundPlay() {
    }
}
