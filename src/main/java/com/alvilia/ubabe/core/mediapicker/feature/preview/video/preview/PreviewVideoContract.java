package com.alvilia.ubabe.core.mediapicker.feature.preview.video.preview;

import com.alvilia.ubabe.core.mediapicker.base.presenter.BasePreviewPresenter;
import com.alvilia.ubabe.core.preview.binding.PreviewBinder;

/**
 * 该类为预览视频时的fragment的MVP实现框架
 */

interface PreviewVideoContract {

    /*****************************************VIEW******************************************/
    /**
     * 多媒体预览视频fragment的View层
     * @param <P> 多媒体预览视频fragment的presenter层
     */
    interface PreviewVideoView<P extends Presenter> extends PreviewBinder<P> {
        /**
         * 打开文件
         * @param filePath 文件地址
         */
        void openFile(String filePath);
    }

    /*****************************************PRESENTER******************************************/
    /**
     * 多媒体预览视频的presenter层，继承自BasePreviewPresenter
     * @param <V> 多媒体预览视频fragment的View层
     */
    abstract class Presenter<V extends PreviewVideoView> extends BasePreviewPresenter<V> {

    }
}
