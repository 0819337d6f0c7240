/*
 * Holds the picker config and opens the picker; PickerBuilderImpl hands its config, start and
 * release calls to it.
 */
package com.alvilia.ubabe.core.picker.builder;

import com.alvilia.ubabe.core.mediapicker.data.config.MediaPickerConfig;

public interface PickerLauncher {
    PickerLauncher setConfig(MediaPickerConfig config);
    void start();
    MediaPickerConfig getConfig();
    void release();
}
