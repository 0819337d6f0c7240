/*
 * Implemented by a view that receives its Presenter through bindPresenter, typed by the presenter
 * subclass P.
 */
package com.alvilia.ubabe.core.preview.binding;

import androidx.annotation.NonNull;

import com.alvilia.ubabe.core.mediapicker.base.presenter.Presenter;

public interface PresenterBinder<P extends Presenter> {
    /**
     * 绑定Presenter
     * */
    void bindPresenter(@NonNull P presenter);
}
