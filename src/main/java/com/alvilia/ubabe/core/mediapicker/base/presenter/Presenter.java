package com.alvilia.ubabe.core.mediapicker.base.presenter;

import androidx.lifecycle.LifecycleObserver;

import com.alvilia.ubabe.core.preview.binding.PresenterBinder;

/**
 * Presenter基类
 */

public interface Presenter<V extends PresenterBinder> extends LifecycleObserver {
    /**
     * presenter绑定
     */
    void attach(V v);

    /**
     * presenter解绑
     */
    void detach();


    /**
     * Presenter 资源释放
     */
    void release();
}
