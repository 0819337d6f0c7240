/*
 * Base fragment that gets its presenter from createPresenter in onCreate, passes it to the
 * subclass's bindPresenter, then attaches it and adds it as a lifecycle observer. On view teardown
 * the onViewDetached hook runs before detaching. In onDestroy the releaseVideo hook runs before
 * the presenter is unregistered and cleared. pauseVideo and resumeVideo are empty public hooks for
 * subclasses.
 */
package com.alvilia.ubabe.core.mediapicker.ui.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alvilia.ubabe.core.mediapicker.base.presenter.Presenter;
import com.alvilia.ubabe.core.preview.binding.PresenterBinder;

public abstract class BasePresenterFragment<V extends PresenterBinder<P>, P extends Presenter>
        extends Fragment {

    protected P presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPresenter();
    }

    protected abstract P createPresenter();

    protected void initPresenter() {
        // Unchecked cast; the subclass must implement PresenterBinder, or a ClassCastException
        // follows.
        V view = (V) this;
        view.bindPresenter(createPresenter());
        // The field is set only if bindPresenter stores it; a null field skips attach and observer
        // registration.
        if (presenter != null) {
            presenter.attach(view);
            // register the presenter with the fragment
            getLifecycle().addObserver(presenter);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        onViewDetached();
        // Null if binding never set it or onDestroy already cleared it.
        if (presenter != null) {
            presenter.detach();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseVideo();
        if (presenter != null) {
            // unregister the presenter before dropping it
            getLifecycle().removeObserver(presenter);
            // Cleared so repeated calls to onDestroyView or onDestroy are no-ops.
            presenter = null;
        }
    }

    protected void setupViews() {
    }

    protected void initData() {
    }

    protected void onViewDetached() {
    }

    protected void releaseVideo() {
    }

    public void pauseVideo() {
    }

    public void resumeVideo() {
    }

    public interface FragmentCallback {

        void onPresenterAttached(Fragment fragment, Bundle args);
    }
}
