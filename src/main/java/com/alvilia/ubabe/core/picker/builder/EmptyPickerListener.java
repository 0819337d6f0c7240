/*
 * Implements all nine PickerListener hooks as no-ops, so a listener can extend it and override
 * only the hooks it needs. Passed to a builder as it is, it behaves like having no listener, since
 * every call returns without effect.
 */
package com.alvilia.ubabe.core.picker.builder;

import com.alvilia.ubabe.core.media.callback.ImageLoader;
import com.alvilia.ubabe.core.mediapicker.data.config.MediaFilter;
import com.alvilia.ubabe.core.mediapicker.data.config.MediaPickerConfig;

public class EmptyPickerListener implements PickerListener{
    @Override
    public void onStart(PickerBuilder picker) {}

    @Override
    public void onLauncherGet(PickerBuilder picker, PickerLauncher launcher) {}

    @Override
    public void onImageLoaderResolved(PickerBuilder picker, ImageLoader imageLoader) {}

    @Override
    public void onBeforeConfig(PickerBuilder picker, MediaPickerConfig config) {}

    @Override
    public void onFilterResolved(PickerBuilder picker, MediaFilter filter){}

    @Override
    public void onRelease(PickerBuilder picker) {}

    @Override
    public void onAfterConfig(PickerBuilder picker, MediaPickerConfig config){}

    @Override
    public void onFilterRequested(PickerBuilder picker) {}
    
    @Override
    public void onImageLoaderRequested(PickerBuilder picker) {}
}
