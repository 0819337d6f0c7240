/*
 * Adapter for a video preview list. It keeps the base thumbnail and checkbox binding, and on every
 * row it shows the play icon and registers that icon for child clicks. PreviewVideoPresenter turns
 * those clicks into opening the file.
 */
package com.alvilia.ubabe.core.mediapicker.feature.preview.video.preview;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseViewHolder;
import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.mediapicker.data.bean.MediaItem;
import com.alvilia.ubabe.core.mediapicker.ui.adapter.BasePreviewAdapter;

import java.util.List;

/**
 * RV的adapter
 */

class PreviewVideoAdapter extends BasePreviewAdapter<MediaItem, BaseViewHolder> {
    /**
     * 构造方法
     * @param layoutResId item的layout ID
     * @param data 数据集
     * @param onItemCheckListener Item选择监听
     */
    PreviewVideoAdapter(int layoutResId, @Nullable List<MediaItem> data, OnItemCheckListener onItemCheckListener) {
        super(layoutResId, data, onItemCheckListener);
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaItem item) {
        super.convert(helper, item);
        // addOnClickListener sends taps on the icon to the adapter's child-click listener rather
        // than to a handler set here.
        helper.setVisible(R.id.iv_mp_preview_item_play, true).addOnClickListener(R.id.iv_mp_preview_item_play);
    }
}
