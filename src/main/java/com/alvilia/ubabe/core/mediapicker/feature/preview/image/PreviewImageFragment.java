/*
 * Image preview screen whose behavior lives in BasePreviewFragment. This class creates a
 * PreviewImagePresenter, accepts its binding and reports its parent as its fragment. newInstance
 * sets the item list and start index directly on fields, not in arguments.
 */
package com.alvilia.ubabe.core.mediapicker.feature.preview.image;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.alvilia.ubabe.core.mediapicker.data.bean.MediaItem;
import com.alvilia.ubabe.core.mediapicker.feature.preview.image.PreviewImageContract.Presenter;
import com.alvilia.ubabe.core.mediapicker.feature.preview.image.PreviewImageContract.PreviewImageView;
import com.alvilia.ubabe.core.mediapicker.ui.fragment.BasePreviewFragment;

import java.util.List;

/**
 * 预览图片界面
 */
public class PreviewImageFragment extends BasePreviewFragment<PreviewImageView<Presenter>, Presenter> implements PreviewImageView<Presenter> {

    @Override
    protected Presenter createPresenter() {
        return new PreviewImagePresenter();
    }

    @Override
    public void bindPresenter(@NonNull Presenter presenter) {
        this.presenter = presenter;
    }

    public static PreviewImageFragment newInstance(List<MediaItem> list, int position) {
        PreviewImageFragment fragment = new PreviewImageFragment();
        fragment.previewImages = list;
        fragment.currentIndex = position;
        return fragment;
    }

    @Override
    public Fragment getFragment() {
        // Returns the hosting parent, not this fragment, or null when it has no parent.
        return getParentFragment();
    }

    @Override
    public Context getContext() {
        return super.getContext();
    }

    @Override
    protected void onViewDetached() {

    }
}
