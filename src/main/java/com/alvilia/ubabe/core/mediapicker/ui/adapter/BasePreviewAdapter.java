/*
 * Shared base for image and video preview lists. Each row shows the item's file as a thumbnail
 * through the MediaPicker image loader. It also shows a checkbox that mirrors the item's selected
 * flag, and clicks on it go to the inherited onCheckChanged.
 */
package com.alvilia.ubabe.core.mediapicker.ui.adapter;

import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.mediapicker.data.bean.MediaItem;
import com.alvilia.ubabe.core.picker.builder.MediaPicker;

import java.io.File;
import java.util.List;

/**
 * 预览的adapter基类，图片和视频的预览共用
 */

public abstract class BasePreviewAdapter<T extends MediaItem, K extends BaseViewHolder> extends BaseMediaPickerAdapter<T, K> {
    /**
     * 构造方法
     * @param layoutResId item的layout ID
     * @param data 数据集
     * @param onItemCheckListener Item选择监听
     */
    public BasePreviewAdapter(int layoutResId, @Nullable List<T> data, OnItemCheckListener onItemCheckListener) {
        super(0, layoutResId, data, onItemCheckListener);
    }

    /**
     * 初始化item的数据
     * @param helper item的ViewHolder
     * @param item 该item的数据
     */
    @Override
    protected void convert(BaseViewHolder helper, final MediaItem item) {
        AppCompatImageView thumbnail = helper.getView(R.id.iv_mp_preview_item_show);//显示的缩略图
        //显示媒体的缩略图
        if (thumbnail != null) {
            // Requires item.getInfo() to be non-null and to carry a path; rows whose layout lacks
            // the thumbnail view skip loading.
            MediaPicker.getImageLoader().load(mContext, new File(item.getInfo().getPath()), R.drawable.mp_media_placeholder, R.drawable.mp_media_error, thumbnail);
        }
        //初始化当前item的选中状态
        helper.setChecked(R.id.cb_mp_preview_item_checked, item.isSelected()).setOnClickListener(R.id.cb_mp_preview_item_checked, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view is cast to CompoundButton, so the checkbox id must name a
                // CompoundButton in the row layout. The final item captured here makes the handler
                // act on this row's data.
                onCheckChanged((CompoundButton) v, item);
            }
        });
    }
}
