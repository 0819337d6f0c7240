/*
 * Shows one audio item in a dialog. It takes a MediaInfo from its field or its arguments, inflates
 * the layout and shows the name, then wires the seek bar and control icon to the presenter. The
 * item's folder value and the widgets then go to bindViews, and from there the presenter owns
 * playback and all later widget updates. A drag on the seek bar raises the presenter's seeking
 * flag so timer ticks leave the thumb alone, and the new position is sent only when the drag ends.
 */
package com.alvilia.ubabe.core.mediapicker.feature.preview.audio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.mediapicker.data.bean.MediaInfo;
import com.alvilia.ubabe.core.mediapicker.feature.preview.audio.PreviewAudioContract.Presenter;
import com.alvilia.ubabe.core.mediapicker.feature.preview.audio.PreviewAudioContract.PreviewAudioView;
import com.alvilia.ubabe.core.mediapicker.ui.dialogfragment.BasePresenterDialogFragment;

public class PreviewAudioDialogFragment extends BasePresenterDialogFragment<PreviewAudioView<Presenter>, Presenter> implements PreviewAudioView<Presenter> {

    /**
     * Key under which newInstance stores the MediaInfo and onCreateView reads it back.
     */
    private static final String EXTRA_MEDIA_INFO = "BUNDLE_media_info";

    private MediaInfo mediaInfo;

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null || getDialog().getWindow() == null || getView() == null) return;
        // Sizes the dialog to 90% of the screen width and 30% of its height, with integer
        // division; a 1080 x 2340 display gives 972 x 702 pixels.
        getDialog().getWindow()
                .setLayout(
                        getResources().getDisplayMetrics().widthPixels * 9 / 10,
                        getResources().getDisplayMetrics().heightPixels * 3 / 10);
    }

    @Override
    protected Presenter createPresenter() {
        return new PreviewAudioPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mp_dfg_preview_audio, container, false);
        TextView name = rootView.findViewById(R.id.tv_mp_preview_audio_name);
        TextView currentPosition = rootView.findViewById(R.id.tv_mp_preview_audio_position);
        AppCompatSeekBar seekBar = rootView.findViewById(R.id.sb_mp_preview_audio_progress);
        TextView duration = rootView.findViewById(R.id.tv_mp_preview_audio_duration);
        AppCompatImageView control = rootView.findViewById(R.id.iv_mp_preview_audio_control);
        // The field is null after releaseData or when the system recreated the fragment, so the
        // item falls back to the arguments; with neither, the name stays blank and bindViews gets
        // a null path, which the presenter ignores.
        if (mediaInfo == null && getArguments() != null) {
            mediaInfo = getArguments().getParcelable(EXTRA_MEDIA_INFO);
        }
        if (mediaInfo != null) {
            name.setText(mediaInfo.getName());
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                presenter.setSeeking(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The flag is cleared before the seek so the next timer tick may move the thumb
                // again; progress is in milliseconds because the presenter sets the bar's max to
                // the track duration.
                presenter.setSeeking(false);
                presenter.seekTo(seekBar.getProgress());
            }
        });
        control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps that arrive while no presenter is bound.
                if (presenter == null) return;
                presenter.togglePlayback();
            }
        });
        presenter.bindViews(mediaInfo == null ? null : mediaInfo.getFolder(), currentPosition, duration, control, seekBar);
        return rootView;
    }

    @Override
    public void bindPresenter(@NonNull Presenter presenter) {
        this.presenter = presenter;
    }

    public static PreviewAudioDialogFragment newInstance(MediaInfo mediaInfo) {
        PreviewAudioDialogFragment fragment = new PreviewAudioDialogFragment();
        // Also kept in the arguments, so a fragment recreated by the system has it again.
        fragment.mediaInfo = mediaInfo;
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_MEDIA_INFO, mediaInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onViewReleased() {

    }

    @Override
    protected void releaseData() {
        // If onCreateView runs again, the null field makes it reload the item from the arguments.
        this.mediaInfo = null;
    }
}
