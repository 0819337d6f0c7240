/*
 * Supplies the image preview's adapter through createAdapter, built on the mp_rv_preview_item
 * layout with the given items. release is empty, because this presenter keeps no player, timer or
 * view reference of its own to free.
 */
package com.alvilia.ubabe.core.mediapicker.feature.preview.image;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.mediapicker.data.bean.MediaItem;
import com.alvilia.ubabe.core.mediapicker.data.config.MediaPickerConfig;
import com.alvilia.ubabe.core.mediapicker.feature.preview.image.PreviewImageContract.Presenter;
import com.alvilia.ubabe.core.mediapicker.feature.preview.image.PreviewImageContract.PreviewImageView;
import com.alvilia.ubabe.core.mediapicker.ui.adapter.BaseMediaPickerAdapter;
import com.alvilia.ubabe.core.mediapicker.ui.adapter.BasePreviewAdapter;

import java.util.List;

class PreviewImagePresenter extends Presenter<PreviewImageView> {

    @Override
    public void release() {

    }

    @Override
    protected BasePreviewAdapter createAdapter(List<MediaItem> mediaItems, final MediaPickerConfig config) {
        // Of the listener's arguments only selectedCount is passed on; hasSelection, maxCount and
        // the item itself are not forwarded.
        return new PreviewImageAdapter(
                R.layout.mp_rv_preview_item,
                mediaItems,
                new BaseMediaPickerAdapter.OnItemCheckListener() {
                    @Override
                    public void onItemCheck(boolean hasSelection, int selectedCount, int maxCount, MediaItem mediaItem) {
                        // Any check change in the preview posts the selected count through the
                        // base presenter.
                        notifySelectedCount(selectedCount);
                    }
                }
        );
    }
}
