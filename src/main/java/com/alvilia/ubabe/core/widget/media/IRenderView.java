// Declaration only: filled by issue 4 (video player).
package com.alvilia.ubabe.core.widget.media;

/**
 * The surface IjkVideoView draws into; aspect ratio 0 fits the video into the view.
 */
public interface IRenderView {
    void setAspectRatio(int aspectRatio);
}
