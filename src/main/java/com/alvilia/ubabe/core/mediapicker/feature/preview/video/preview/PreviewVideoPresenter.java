/*
 * Builds the adapter for the video preview list and wires its two callbacks. Checking an item
 * forwards the selected count through notifySelectedCount. Tapping a row's play icon looks up that
 * row's MediaItem and asks the view to open its path. release is empty.
 */
package com.alvilia.ubabe.core.mediapicker.feature.preview.video.preview;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.mediapicker.data.bean.MediaItem;
import com.alvilia.ubabe.core.mediapicker.data.config.MediaPickerConfig;
import com.alvilia.ubabe.core.mediapicker.ui.adapter.BaseMediaPickerAdapter;
import com.alvilia.ubabe.core.mediapicker.ui.adapter.BasePreviewAdapter;

import java.util.List;

/**
 * 预览视频的presenter层
 */

class PreviewVideoPresenter extends PreviewVideoContract.Presenter<PreviewVideoContract.PreviewVideoView> {
    @Override
    protected BasePreviewAdapter createAdapter(List<MediaItem> mediaItems, MediaPickerConfig config) {
        PreviewVideoAdapter previewVideoAdapter = new PreviewVideoAdapter(R.layout.mp_rv_preview_item, mediaItems, new BaseMediaPickerAdapter.OnItemCheckListener() {
            @Override
            public void onItemCheck(boolean hasSelection, int selectedCount, int maxCount, MediaItem mediaItem) {
                // Checking an item only posts the selected count; selection state is kept in the
                // base adapter and presenter.
                notifySelectedCount(selectedCount);
            }
        });
        previewVideoAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View childView, int position) {
                // Taps that arrive after the view is detached are ignored, so viewRef.get() is
                // only called while a view is attached.
                if (isViewDetached()) {
                    return;
                }
                Object object = adapter.getItem(position);
                // The instanceof test also rejects a null item.
                if (object instanceof MediaItem) {
                    // An item without info passes null, which openFile treats as empty and
                    // ignores.
                    viewRef.get().openFile(((MediaItem) object).getInfo() == null ? null : ((MediaItem) object).getInfo().getPath());
                }
            }
        });
        return previewVideoAdapter;
    }

    @Override
    public void release() {

    }
}
