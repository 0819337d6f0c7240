/*
 * Declares the view and presenter pair for the audio preview. The presenter takes the path and
 * playback widgets once in bindViews, then reacts to control taps, seek bar drags and seek
 * requests that come from the view.
 */
package com.alvilia.ubabe.core.mediapicker.feature.preview.audio;

import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.alvilia.ubabe.core.mediapicker.base.presenter.BaseAbstractPresenter;
import com.alvilia.ubabe.core.preview.binding.PresenterBinder;

interface PreviewAudioContract {
    interface PreviewAudioView<P extends Presenter> extends PresenterBinder<P> {

    }

    abstract class Presenter<V extends PreviewAudioView> extends BaseAbstractPresenter<V> {
        abstract void bindViews(String path, TextView position, TextView duration, AppCompatImageView imageView, AppCompatSeekBar seekBar);

        abstract void togglePlayback();

        abstract void seekTo(int progress);

        abstract void setSeeking(boolean seeking);
    }
}
