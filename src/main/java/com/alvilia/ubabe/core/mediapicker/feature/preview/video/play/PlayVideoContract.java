/*
 * Pairs a video-playback view that binds its presenter through PresenterBinder with an abstract
 * presenter built on BaseAbstractPresenter; neither adds members.
 */
package com.alvilia.ubabe.core.mediapicker.feature.preview.video.play;

import com.alvilia.ubabe.core.mediapicker.base.presenter.BaseAbstractPresenter;
import com.alvilia.ubabe.core.preview.binding.PresenterBinder;

interface PlayVideoContract {
    /**
     * 播放视频
     */
    interface PlayVideoView<P extends Presenter> extends PresenterBinder<P> {

    }

    abstract class Presenter<V extends PlayVideoView> extends BaseAbstractPresenter<V> {

    }
}
