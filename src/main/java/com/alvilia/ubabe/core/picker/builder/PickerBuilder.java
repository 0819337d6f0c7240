/*
 * Fluent setup for the picker: setters return the builder for chaining, getters read from the
 * launcher's config, and start opens the picker. MediaPicker.with returns one backed by
 * PickerBuilderImpl.
 */
package com.alvilia.ubabe.core.picker.builder;

import com.alvilia.ubabe.core.media.callback.ImageLoader;
import com.alvilia.ubabe.core.mediapicker.data.config.MediaFilter;
import com.alvilia.ubabe.core.mediapicker.data.config.MediaPickerConfig;

/**
 *          媒体选择器的链式调用接口，各步骤会通知所设置的监听器
 * */

public interface PickerBuilder {
    PickerBuilder setListener(PickerListener listener);
    PickerBuilder setConfig(MediaPickerConfig config);
    MediaFilter getFilter();
    ImageLoader getImageLoader();
    PickerLauncher getLauncher();
    void release();
    void start();
}
