/*
 * Narrows PresenterBinder to BasePreviewPresenter subclasses and also exposes the Context and
 * Fragment the binder is attached to.
 */
package com.alvilia.ubabe.core.preview.binding;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.alvilia.ubabe.core.mediapicker.base.presenter.BasePreviewPresenter;

public interface PreviewBinder<P extends BasePreviewPresenter> extends PresenterBinder<P> {

    /**
     * 获取绑定的上下文引用
     * */
    Context getContext();

    /**
     * 获取绑定的Fragment
     * */
    Fragment getFragment();
}
