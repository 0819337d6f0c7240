/*
 * Base dialog that creates its presenter in onCreate, hands it to the subclass's bindPresenter,
 * then attaches it and registers it as a lifecycle observer. onDestroyView runs the onViewReleased
 * hook and detaches the presenter. onDestroy comes after onDestroyView in the fragment lifecycle;
 * it runs releaseData, then unregisters and drops the presenter.
 */
package com.alvilia.ubabe.core.mediapicker.ui.dialogfragment;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.alvilia.ubabe.core.mediapicker.base.presenter.Presenter;
import com.alvilia.ubabe.core.preview.binding.PresenterBinder;

public abstract class BasePresenterDialogFragment<V extends PresenterBinder<P>, P extends Presenter>
        extends DialogFragment {

    protected P presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPresenter();
    }

    protected abstract P createPresenter();

    protected void initPresenter() {
        // Unchecked cast: a concrete subclass must implement PresenterBinder, or this throws
        // ClassCastException.
        V view = (V) this;
        view.bindPresenter(createPresenter());
        // bindPresenter is expected to store the presenter in the field; if it leaves the field
        // null, nothing is attached or registered.
        if (presenter != null) {
            presenter.attach(view);
            // register the presenter with the fragment
            getLifecycle().addObserver(presenter);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        onViewReleased();
        // Null when binding never set it, or after onDestroy has cleared it.
        if (presenter != null) {
            presenter.detach();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseData();
        if (presenter != null) {
            // unregister the presenter before dropping it
            getLifecycle().removeObserver(presenter);
            // Cleared so later calls to onDestroyView or onDestroy do nothing.
            presenter = null;
        }
    }

    protected void setupViews() {
    }

    protected void initData() {
    }

    protected void onViewReleased() {
    }

    protected void releaseData() {
    }

    public interface DialogCallback {

        void onPresenterAttached(DialogFragment dialogFragment, Bundle args);
    }
}
