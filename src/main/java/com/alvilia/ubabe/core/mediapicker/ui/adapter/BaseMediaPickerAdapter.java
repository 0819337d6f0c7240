// Declaration only: filled by issue 8 (media picker).
package com.alvilia.ubabe.core.mediapicker.ui.adapter;

import android.widget.CompoundButton;

import androidx.annotation.Nullable;

import com.alvilia.ubabe.core.mediapicker.data.bean.MediaInfo;
import com.alvilia.ubabe.core.mediapicker.data.bean.MediaItem;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 媒体选择的adapter基类：拍照项（item type 1）与媒体项（item type 2）两种布局，并管理选中状态
 */
public abstract class BaseMediaPickerAdapter<T extends MediaItem, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    public BaseMediaPickerAdapter(int captureLayoutId, int layoutResId, @Nullable List<T> data, OnItemCheckListener onItemCheckListener) {
        super(layoutResId, data);
    }

    @Override
    protected abstract void convert(K helper, T item);

    protected void onCheckChanged(CompoundButton compoundButton, MediaItem item) {
    }

    protected void toggleCheck(CompoundButton compoundButton, MediaItem item) {
    }

    protected void setMediaSelected(MediaInfo info, boolean selected) {
    }

    public interface OnItemCheckListener {
        void onItemCheck(boolean hasSelection, int selectedCount, int maxCount, MediaItem mediaItem);
    }
}
