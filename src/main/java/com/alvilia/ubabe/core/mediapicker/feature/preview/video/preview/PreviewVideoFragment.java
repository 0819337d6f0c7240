/*
 * Fragment for a video preview list, built on the base preview fragment with a
 * PreviewVideoPresenter. newInstance sets the inherited list and start index directly. getFragment
 * answers with the parent fragment and getContext with the hosting activity. When the presenter
 * asks to open a file, playback is handed to MediaCaptureHelper, but only for a non-empty path
 * while a parent fragment exists.
 */
package com.alvilia.ubabe.core.mediapicker.feature.preview.video.preview;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.alvilia.ubabe.core.media.capture.MediaCaptureHelper;
import com.alvilia.ubabe.core.mediapicker.data.bean.MediaItem;
import com.alvilia.ubabe.core.mediapicker.ui.fragment.BasePreviewFragment;

import java.util.List;

/**
 * 预览视频的fragment
 */

public class PreviewVideoFragment extends BasePreviewFragment<PreviewVideoContract.PreviewVideoView<PreviewVideoContract.Presenter>, PreviewVideoContract.Presenter> implements PreviewVideoContract.PreviewVideoView<PreviewVideoContract.Presenter> {
    @Override
    public Fragment getFragment() {
        // Returns the enclosing fragment rather than this one, and null when this fragment is not
        // nested.
        return getParentFragment();
    }

    @Override
    public Context getContext() {
        // getContext answers with the activity, which is null while the fragment is not attached.
        return getActivity();
    }

    @Override
    protected void onViewDetached() {

    }

    @Override
    protected PreviewVideoContract.Presenter createPresenter() {
        return new PreviewVideoPresenter();
    }

    @Override
    public void bindPresenter(@NonNull PreviewVideoContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * 创建预览视频的fragment
     * @param videos 要展示的视频集合
     * @param position 显示第几个视频的位置
     * @return 预览视频的fragment
     */
    public static PreviewVideoFragment newInstance(List<MediaItem> videos, int position) {
        PreviewVideoFragment previewVideoFragment = new PreviewVideoFragment();
        previewVideoFragment.previewImages = videos;
        previewVideoFragment.currentIndex = position;
        return previewVideoFragment;
    }

    /**
     * 打开文件
     * @param filePath 文件地址
     */
    @Override
    public void openFile(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            //文件路径可用且界面仍存在时启动播放视频的页面
            if (getParentFragment() != null) {
                // The hosting activity is the context used to start playback.
                MediaCaptureHelper.playVideo(getActivity(), filePath);
            }
        }
    }
}
