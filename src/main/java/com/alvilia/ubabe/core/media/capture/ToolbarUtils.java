// Declaration only: filled by issue 8 (media picker).
package com.alvilia.ubabe.core.media.capture;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.alvilia.ubabe.core.mediapicker.data.config.MediaPickerConfig;

/**
 * 按选择器配置的主题设置Toolbar
 */
public class ToolbarUtils {

    public static void setupToolbar(FragmentActivity activity, Toolbar toolbar, MediaPickerConfig config) {
    }
}
