package com.alvilia.ubabe.core.mediapicker.data.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 数据实体类
 */

public class MediaItem implements MultiItemEntity {

    /**
     * 多布局类型
     */
    private boolean captureHeader = false;

    /**
     * 显示信息
     */
    private MediaInfo info;

    /**
     * 是否选中
     */
    private boolean selected;

    /**
     * 是否可用
     */
    private boolean enabled = true;

    public MediaItem() {
    }

    /**
     * The no-argument constructor leaves captureHeader false and enabled true.
     */
    public MediaItem(boolean captureHeader, boolean enabled) {
        this.captureHeader = captureHeader;
        this.enabled = enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public int getItemType() {
        // 1 is used for the capture header and 2 for everything else; any adapter layout
        // registration must use these same numbers.
        return captureHeader ? 1 : 2;
    }

    public MediaInfo getInfo() {
        return info;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setInfo(MediaInfo info) {
        this.info = info;
    }
}
