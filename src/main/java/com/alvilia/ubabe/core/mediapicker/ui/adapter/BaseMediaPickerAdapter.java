/*
 * Keeps an ordered list of picked MediaInfo apart from each item's own selected flag. It
 * reconciles the two before every check and every read, so selections made through another adapter
 * over the same items are taken in. Checks go through toggleCheck, which enforces the maximum from
 * the MediaPicker singleton's config and then reports to the listener.
 */
package com.alvilia.ubabe.core.mediapicker.ui.adapter;

import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.mediapicker.data.bean.MediaInfo;
import com.alvilia.ubabe.core.mediapicker.data.bean.MediaItem;
import com.alvilia.ubabe.core.picker.builder.MediaPicker;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体选择的adapter基类：拍照项（item type 1）与媒体项（item type 2）两种布局，并管理选中状态
 */
public abstract class BaseMediaPickerAdapter<T extends MediaItem, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    private final int captureLayoutId;
    private final OnItemCheckListener onItemCheckListener;
    /** 选中的媒体，按选中的先后顺序 */
    private final List<MediaInfo> selectedMedia = new ArrayList<>();

    public BaseMediaPickerAdapter(int captureLayoutId, int layoutResId, @Nullable List<T> data, OnItemCheckListener onItemCheckListener) {
        super(layoutResId, data);
        this.captureLayoutId = captureLayoutId;
        this.onItemCheckListener = onItemCheckListener;
        // items already selected elsewhere (the grid, for a preview) count from the start
        syncSelection();
    }

    @Override
    protected abstract void convert(K helper, T item);

    @Override
    public int getItemViewType(int position) {
        T item = getItem(position);
        // A null item falls back to the media layout. Type 1 gets the capture layout through
        // getLayoutId, and any other type gets the layout given to the constructor.
        return item == null ? 2 : item.getItemType();
    }

    @Override
    protected int getLayoutId(int viewType) {
        return viewType == 1 ? captureLayoutId : super.getLayoutId(viewType);
    }

    /**
     * Hook for subclasses' check buttons; by default it just toggles.
     */
    protected void onCheckChanged(CompoundButton compoundButton, MediaItem item) {
        toggleCheck(compoundButton, item);
    }

    /**
     * Selects or unselects the item; a selection past the config's maximum is refused and the
     * button is set back.
     */
    protected void toggleCheck(CompoundButton compoundButton, MediaItem item) {
        if (item == null || item.getInfo() == null) {
            return;
        }
        // Reconciles first, so items checked in a preview count toward the limit.
        syncSelection();
        int maxCount = MediaPicker.getInstance().getBuilder().getLauncher().getConfig().getMaxCount();
        // Only new selections are limited. With a maximum of 9 and nine picked, checking a tenth
        // is undone with a toast, while unchecking any picked item still works.
        if (!item.isSelected() && selectedMedia.size() >= maxCount) {
            compoundButton.setChecked(false);
            Toast.makeText(compoundButton.getContext(), compoundButton.getContext().getString(R.string.mp_max_count, maxCount), Toast.LENGTH_SHORT).show();
            return;
        }
        item.setSelected(!item.isSelected());
        compoundButton.setChecked(item.isSelected());
        setMediaSelected(item.getInfo(), item.isSelected());
        if (onItemCheckListener != null) {
            // Reports whether anything is picked, the new count, the maximum and the item just
            // changed.
            onItemCheckListener.onItemCheck(!selectedMedia.isEmpty(), selectedMedia.size(), maxCount, item);
        }
    }

    protected void setMediaSelected(MediaInfo info, boolean selected) {
        if (info == null) {
            return;
        }
        if (!selected) {
            // Removal and the contains check go by MediaInfo equality, so the same media is never
            // listed twice. New picks go to the end, keeping the order of choice.
            selectedMedia.remove(info);
        } else if (!selectedMedia.contains(info)) {
            selectedMedia.add(info);
        }
    }

    /**
     * The picked media in the order they were chosen. Items of this list changed by another
     * adapter (the preview) are taken in first.
     */
    public ArrayList<MediaInfo> getSelectedMedia() {
        // Returns a copy, so callers can't change the adapter's own list.
        syncSelection();
        return new ArrayList<>(selectedMedia);
    }

    /**
     * Walks the items in list order: selected ones not yet listed are appended and unselected ones
     * removed. Listed media that are not among these items stay as they are.
     */
    private void syncSelection() {
        for (T item : getData()) {
            if (item != null) {
                setMediaSelected(item.getInfo(), item.isSelected());
            }
        }
    }

    public interface OnItemCheckListener {
        void onItemCheck(boolean hasSelection, int selectedCount, int maxCount, MediaItem mediaItem);
    }
}
