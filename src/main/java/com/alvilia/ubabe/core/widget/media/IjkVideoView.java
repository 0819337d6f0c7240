/*
 * Wraps one IjkMediaPlayer and an optional TextureRenderView in a FrameLayout. Two state fields
 * drive it: currentState follows the player's callbacks, and targetState records what the caller
 * last asked for. The onPrepared callback replays a pending seek and start, which is how calls
 * made before preparation take effect. The surface is owned here: the texture listener creates and
 * drops it through setSurface, which passes it to whatever player exists. So the render view and
 * the player can be set up in either order.
 */
package com.alvilia.ubabe.core.widget.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TableLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The app's video view over ijkplayer's IMediaPlayer. setVideoURI opens a player and prepares it
 * at once; the render view hands it a surface whenever one is available. start, pause and seekTo
 * before the player is prepared are kept and applied when it is.
 */
public class IjkVideoView extends FrameLayout {

    /**
     * setRender builds a view only for RENDER_TEXTURE_VIEW; any other value, RENDER_NONE included,
     * leaves the view without a render view.
     */
    public static final int RENDER_NONE = 0;
    public static final int RENDER_TEXTURE_VIEW = 2;

    /**
     * isInPlaybackState counts PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED as ready. ERROR,
     * IDLE and PREPARING make the player calls wait or be skipped.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private Uri uri;
    private IMediaPlayer mediaPlayer;
    private int currentState = STATE_IDLE;
    /**
     * Holds the caller's last wish (PLAYING, PAUSED) so onPrepared can act on a start() that came
     * while the player was still preparing.
     */
    private int targetState = STATE_IDLE;
    /**
     * Pending seek position in ms; 0 means none, so a requested seek to 0 before preparation is
     * not replayed.
     */
    private long seekWhenPrepared;

    private TextureRenderView renderView;
    /**
     * Surface made from the render view's texture; setSurface releases the old one before
     * replacing it.
     */
    private Surface surface;
    private TableLayout hudView;
    private MediaController mediaController;

    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHudView(TableLayout hudView) {
        this.hudView = hudView;
    }

    public void setMediaController(MediaController controller) {
        if (mediaController != null) {
            mediaController.hide();
        }
        mediaController = controller;
    }

    /**
     * Any existing render view is removed first, and its surface is released and detached from the
     * player. A second call therefore never leaves two views or a stale surface.
     */
    public void setRender(int render) {
        if (renderView != null) {
            removeView(renderView);
            renderView = null;
            setSurface(null);
        }
        if (render != RENDER_TEXTURE_VIEW) {
            return;
        }
        renderView = new TextureRenderView(getContext());
        renderView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                setSurface(new Surface(texture));
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                // Returning true lets the TextureView release the SurfaceTexture itself now that
                // the Surface built on it is gone.
                setSurface(null);
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
        // A player that already knows its video size passes it on at once, so the new view does
        // not wait for the next size change to measure correctly.
        if (mediaPlayer != null) {
            renderView.setVideoSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
        }
        // WRAP_CONTENT with centre gravity lets TextureRenderView's onMeasure shrink to the
        // video's aspect ratio and sit centred in this frame.
        addView(renderView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public IRenderView getRenderView() {
        return renderView;
    }

    private void setSurface(Surface surface) {
        if (this.surface != null) {
            this.surface.release();
        }
        this.surface = surface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    /**
     * Resetting the seek keeps a position meant for the previous video from being applied to this
     * one.
     */
    public void setVideoURI(Uri uri) {
        this.uri = uri;
        seekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    private void openVideo() {
        if (uri == null) {
            return;
        }
        // Drops any earlier player but keeps targetState, so a start() made before this call still
        // begins playback once the new player is prepared.
        release(false);
        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // The state is set before the pending seek and start, so isInPlaybackState is true
                // and those calls reach the player instead of being deferred again.
                currentState = STATE_PREPARED;
                if (renderView != null) {
                    renderView.setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }
                // In the prepared state seekTo applies the position and sets seekWhenPrepared back
                // to 0.
                if (seekWhenPrepared != 0) {
                    seekTo((int) seekWhenPrepared);
                }
                if (targetState == STATE_PLAYING) {
                    start();
                }
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
                if (renderView != null) {
                    renderView.setVideoSize(width, height);
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // Setting targetState as well keeps a later onPrepared from restarting playback on
                // its own.
                currentState = STATE_PLAYBACK_COMPLETED;
                targetState = STATE_PLAYBACK_COMPLETED;
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(mp);
                }
            }
        });
        mediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // Reports the event as unhandled when no outer listener is set.
                return onInfoListener != null && onInfoListener.onInfo(mp, what, extra);
            }
        });
        mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // Both states become ERROR, so start, seek and position queries no longer reach
                // the player until setVideoURI opens a new one.
                currentState = STATE_ERROR;
                targetState = STATE_ERROR;
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(getContext(), uri);
            // The surface may still be null here; when the texture becomes available, setSurface
            // hands it to this player.
            mediaPlayer.setSurface(surface);
            mediaPlayer.prepareAsync();
            // This line runs only if the three calls above did not throw; any exception moves both
            // states to ERROR.
            currentState = STATE_PREPARING;
        } catch (Exception e) {
            e.printStackTrace();
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
        }
    }

    private boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE && currentState != STATE_PREPARING;
    }

    /**
     * Before preparation this only records the wish. For example, setVideoURI then start() sets
     * targetState to PLAYING, and onPrepared later calls start() again, which then reaches the
     * player.
     */
    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        targetState = STATE_PLAYING;
    }

    /**
     * The player is paused only if it is actually playing. The PAUSED target still stops a pending
     * onPrepared from starting playback.
     */
    public void pause() {
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = msec;
        }
    }

    public int getCurrentPosition() {
        // Until the player is ready the position reads 0 and the duration -1.
        return isInPlaybackState() ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return isInPlaybackState() ? (int) mediaPlayer.getDuration() : -1;
    }

    /**
     * The frame on screen now, or null while the render view has no surface.
     */
    public Bitmap getShortcut() {
        return renderView != null && renderView.isAvailable() ? renderView.getBitmap() : null;
    }

    /**
     * stop() is only sent to a player that reached a ready state. Unlike release(false), both
     * states always go back to IDLE.
     */
    public void stopPlayback() {
        if (mediaPlayer != null) {
            if (isInPlaybackState()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            targetState = STATE_IDLE;
        }
    }

    /**
     * With false, targetState survives, which openVideo relies on to carry a pending start over to
     * the new player.
     */
    public void release(boolean clearTargetState) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            if (clearTargetState) {
                targetState = STATE_IDLE;
            }
        }
    }

    /**
     * Playing on in the background after the screen goes is never turned on in this app, so there
     * is no background player to stop.
     */
    public void stopBackgroundPlay() {
    }
}
