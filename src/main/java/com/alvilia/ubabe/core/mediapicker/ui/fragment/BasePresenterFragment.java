package com.alvilia.ubabe.core.mediapicker.ui.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alvilia.ubabe.core.mediapicker.base.presenter.Presenter;
import com.alvilia.ubabe.core.preview.binding.PresenterBinder;

/**
 * Base for fragments with a presenter. The subclass must implement the binder type V, because
 * initPresenter casts this to V.
 */
public abstract class BasePresenterFragment<V extends PresenterBinder<P>, P extends Presenter>
        extends Fragment {

    protected P presenter;

    @Override
    public void c(@Nullable Bundle savedInstanceState) {
        super.c(savedInstanceState);
        initPresenter();
    }

    protected abstract P createPresenter();

    protected void initPresenter() {
        // Unchecked cast. A subclass that is not a PresenterBinder throws ClassCastException here.
        V view = (V) this;
        view.bindPresenter(createPresenter());
        // Relies on bindPresenter setting the presenter field. Otherwise attach and registration
        // are skipped.
        if (presenter != null) {
            presenter.attach(view);
            // register the presenter with the fragment
            a().a(presenter);
        }
    }

    @Override
    public void n0() {
        super.n0();
        // Null if binding never set it or l0 already cleared it.
        if (presenter != null) {
            presenter.detach();
        }
    }

    @Override
    public void l0() {
        super.l0();
        if (presenter != null) {
            // unregister the presenter before dropping it
            a().b(presenter);
            // Cleared so repeated calls to n0 or l0 are no-ops.
            presenter = null;
        }
    }

    protected abstract void setupViews();

    protected abstract void initData();

    public interface FragmentCallback {

        void onPresenterAttached(Fragment fragment, Bundle args);
    }
}
