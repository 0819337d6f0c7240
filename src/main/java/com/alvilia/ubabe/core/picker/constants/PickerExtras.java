/*
 * Intent keys, request code and mode flags used by the picker; DefaultPickerLauncher sends its
 * config under EXTRA_CONFIG and launches with REQUEST_CODE, so a result handler must compare
 * against 1.
 */
package com.alvilia.ubabe.core.picker.constants;

/**
 * 媒体选择器所需用到的常量
 * */

public class PickerExtras {

    /**
     * Keys are built by concatenation, for example EXTRA_CONFIG is "EXTRA_media_picker_config", so
     * changing this prefix renames every EXTRA_ key at once.
     */
    public static final String EXTRA_PREFIX="EXTRA_";

    public static final String BUNDLE_PREFIX="BUNDLE_";

    /**
     * 媒体选择列表
     * */
    public static final String EXTRA_PICKED_MEDIA_LIST=EXTRA_PREFIX+"picked_media_list";

    /**
     * 预览起始下标
     * */
    public static final String EXTRA_PREVIEW_INDEX=EXTRA_PREFIX+"preview_index";

    /**
     * 是否隐藏加载提示
     * */
    public static final String EXTRA_HIDE_LOADING=EXTRA_PREFIX+"hide_loading";

    /**
     * 需要获取返回结果时的请求码
     * */
    public static final int REQUEST_CODE=1;

    /**
     * 配置项键
     * */
    public static final String EXTRA_CONFIG=EXTRA_PREFIX+"media_picker_config";

    /**
     * 空下标(表明未设置)
     * */
    public static final int NO_INDEX=-1;

    /**
     * Selection modes as plain ints: 0 for single, 1 for multi.
     */
    public static class PickerMode{

        /**
         * 单选模式
         * */
        public static final int MODE_SINGLE=0;

        /**
         * 多选模式
         * */
        public static final int MODE_MULTI=1;
    }



}
