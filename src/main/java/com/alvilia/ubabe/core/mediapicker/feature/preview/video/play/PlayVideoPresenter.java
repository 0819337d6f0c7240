/*
 * Concrete presenter created by PlayVideoFragment; its release is empty.
 */
package com.alvilia.ubabe.core.mediapicker.feature.preview.video.play;

/**
 * 播放视频的presenter
 */

class PlayVideoPresenter extends PlayVideoContract.Presenter<PlayVideoContract.PlayVideoView> {
    @Override
    public void release() {

    }
}
