/*
 * Binds media grid cells of two kinds. A capture header cell gets a hint label and a clickable
 * container. A media cell gets a check box, a thumbnail loaded through the global image loader,
 * and its selection state passed to the base adapter. Clicks on the container and the thumbnail go
 * out as child clicks, while check-box clicks call the base toggleCheck.
 */
package com.alvilia.ubabe.core.mediapicker.feature.main.detail;

import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.mediapicker.data.bean.MediaItem;
import com.alvilia.ubabe.core.mediapicker.ui.adapter.BaseMediaPickerAdapter;
import com.alvilia.ubabe.core.picker.builder.MediaPicker;

import java.io.File;
import java.util.List;

class MediaAdapter extends BaseMediaPickerAdapter<MediaItem, BaseViewHolder> {

    MediaAdapter(int captureLayoutId, int layoutResId, @Nullable List<MediaItem> data, OnItemCheckListener checkListener) {
        super(captureLayoutId, layoutResId, data, checkListener);
    }

    @Override
    protected void convert(final BaseViewHolder baseViewHolder, final MediaItem item) {
        if (baseViewHolder != null && item != null) {
            // item type 1 is the capture header
            if (item.getItemType() == 1) {
                // The hint is one of two fixed labels, picked by the item's enabled flag.
                baseViewHolder.setText(R.id.hint, item.isEnabled() ? "拍照" : "录像");
                baseViewHolder.addOnClickListener(R.id.capture_container);
            } else {
                // This is a click listener, not a checked-change listener, so setting the checked
                // state while binding does not toggle the item.
                baseViewHolder.setOnClickListener(R.id.cb_mp_media_item_check, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleCheck((CompoundButton) view, item);
                    }
                });

                baseViewHolder.setChecked(R.id.cb_mp_media_item_check, item.isSelected())
                        .addOnClickListener(R.id.iv_mp_media_item_show);
                final AppCompatImageView appCompatImageView = baseViewHolder.getView(R.id.iv_mp_media_item_show);
                if (!(appCompatImageView == null || item.getInfo() == null)) {
                    // The file path comes from the info's folder value; the two drawables cover
                    // loading and failure.
                    MediaPicker.getImageLoader().load(mContext, new File(item.getInfo().getFolder()), R.drawable.mp_media_placeholder, R.drawable.mp_media_error, appCompatImageView);
                }
                if (item.isSelected()) {
                    setMediaSelected(item.getInfo(), true);
                } else {
                    setMediaSelected(item.getInfo(), false);
                }
            }
        }
    }
}
