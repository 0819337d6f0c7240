/*
 * Callbacks fired by PickerBuilderImpl: onBeforeConfig and onAfterConfig surround
 * launcher.setConfig, onStart comes just before launcher.start, onRelease comes before the
 * launcher is released, and onLauncherGet fires each time getLauncher returns it. Every hook gets
 * the builder itself as its first argument.
 */
package com.alvilia.ubabe.core.picker.builder;

import com.alvilia.ubabe.core.media.callback.ImageLoader;
import com.alvilia.ubabe.core.mediapicker.data.config.MediaFilter;
import com.alvilia.ubabe.core.mediapicker.data.config.MediaPickerConfig;

/**
 * Each hook is paired around one builder step, e.g. onFilterRequested and onFilterResolved around
 * getFilter().
 */
public interface PickerListener {
    void onStart(PickerBuilder picker);
    void onAfterConfig(PickerBuilder picker,MediaPickerConfig config);
    void onFilterRequested(PickerBuilder picker);
    void onFilterResolved(PickerBuilder picker,MediaFilter filter);
    void onImageLoaderRequested(PickerBuilder picker);
    void onImageLoaderResolved(PickerBuilder picker,ImageLoader imageLoader);
    void onLauncherGet(PickerBuilder picker, PickerLauncher launcher);
    void onBeforeConfig(PickerBuilder picker,MediaPickerConfig config);
    void onRelease(PickerBuilder picker);
}
