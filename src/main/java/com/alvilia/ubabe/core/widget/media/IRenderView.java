package com.alvilia.ubabe.core.widget.media;

import android.view.View;

/**
 * The surface IjkVideoView draws into; aspect ratio 0 fits the video into the view.
 */
public interface IRenderView {
    /**
     * The only ratio TextureRenderView treats specially. Any other value fills the space.
     */
    int AR_ASPECT_FIT_PARENT = 0;

    View getView();

    void setVideoSize(int videoWidth, int videoHeight);

    void setAspectRatio(int aspectRatio);
}
