/*
 * Adapter for the image preview list. It adds nothing to BasePreviewAdapter and passes the item
 * layout, the media items and the check listener straight to the base constructor.
 */
package com.alvilia.ubabe.core.mediapicker.feature.preview.image;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseViewHolder;
import com.alvilia.ubabe.core.mediapicker.data.bean.MediaItem;
import com.alvilia.ubabe.core.mediapicker.ui.adapter.BaseMediaPickerAdapter;
import com.alvilia.ubabe.core.mediapicker.ui.adapter.BasePreviewAdapter;

import java.util.List;

class PreviewImageAdapter extends BasePreviewAdapter<MediaItem, BaseViewHolder> {

    PreviewImageAdapter(int layoutResId, @Nullable List<MediaItem> data, BaseMediaPickerAdapter.OnItemCheckListener listener) {
        super(layoutResId, data, listener);
    }
}
