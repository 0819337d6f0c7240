/*
 * Gives presenters a weakly held binder reference and empty lifecycle hooks. A presenter is
 * attached to a binder and checks isViewDetached before touching it. detach runs release before it
 * drops the reference.
 */
package com.alvilia.ubabe.core.mediapicker.base.presenter;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.alvilia.ubabe.core.preview.binding.PresenterBinder;

import java.lang.ref.WeakReference;

/**
 * 公共presenter基类
 */

public abstract class BaseAbstractPresenter<V extends PresenterBinder> implements Presenter<V> {

    /**
     * Held weakly so the presenter does not keep the binder alive; it is null before attach and
     * after detach.
     */
    protected WeakReference<V> viewRef;

    @Override
    public void attach(V v) {
        viewRef = new WeakReference<>(v);
    }

    protected boolean isViewDetached() {
        return (viewRef == null || viewRef.get() == null);
    }

    @Override
    public void detach() {
        // release runs first so subclasses can still reach the binder through viewRef while they
        // free resources.
        release();
        viewRef = null;
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    protected void onCreate() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onStart() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    protected void onResume() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    protected void onPause() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    protected void onStop() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    protected void onDestroy() {

    }
}
