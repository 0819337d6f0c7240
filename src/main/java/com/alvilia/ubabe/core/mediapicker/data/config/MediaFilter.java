/*
 * Contract for a media filter: a title, a per-item accept test on MediaInfo, and an active flag.
 */
package com.alvilia.ubabe.core.mediapicker.data.config;

import com.alvilia.ubabe.core.mediapicker.data.bean.MediaInfo;

public interface MediaFilter {
    /**
     * 获取描述
     */
    String getTitle();

    /**
     * 是否接受媒体类型
     */
    boolean accept(MediaInfo info);

    /**
     * 过滤器是否有效
     */
    boolean isActive();
}
