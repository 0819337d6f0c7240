package com.alvilia.ubabe.core.picker.constants;

/**
 * 媒体类型
 * */
public enum MediaType {

    /**
     * 图片类型
     * */
    TYPE_IMAGE,
    /**
     * 音频类型
     * */
    TYPE_AUDIO,
    /**
     * 视频类型
     * */
    TYPE_VIDEO

}
