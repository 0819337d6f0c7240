package com.alvilia.ubabe.core.mediapicker.data.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 数据实体类
 */

public class MediaItem implements MultiItemEntity {

    /**
     * 多布局类型
     */
    private boolean video = false;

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
     * The no-argument constructor leaves video false and enabled true.
     */
    public MediaItem(boolean video, boolean enabled) {
        this.video = video;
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
        // 1 is used for video and 2 for everything else; any adapter layout registration must use
        // these same numbers.
        return video ? 1 : 2;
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
