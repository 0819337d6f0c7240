// Declaration only: filled by issue 8 (media picker).
package com.alvilia.ubabe.core.mediapicker.feature.main.container;

import android.Manifest;

import com.alvilia.ubabe.core.mediapicker.ui.activity.BaseMediaPickerActivity;

/**
 * 媒体选择页面
 */
public class MediaPickerActivity extends BaseMediaPickerActivity {

    public static final String[] STORAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
}
