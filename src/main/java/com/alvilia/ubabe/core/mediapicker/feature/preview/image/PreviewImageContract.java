/*
 * Pairs the image preview view with a presenter built on the shared preview presenter base;
 * neither adds members.
 */
package com.alvilia.ubabe.core.mediapicker.feature.preview.image;

import com.alvilia.ubabe.core.preview.binding.PreviewBinder;
import com.alvilia.ubabe.core.mediapicker.base.presenter.BasePreviewPresenter;

/**
 * 预览
 */
interface PreviewImageContract {
    interface PreviewImageView<P extends Presenter> extends PreviewBinder<P> {
    }

    abstract class Presenter<V extends PreviewImageView> extends BasePreviewPresenter<V> {

    }
}
