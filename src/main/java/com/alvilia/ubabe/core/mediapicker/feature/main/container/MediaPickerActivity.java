/*
 * Hosts the media grid: with the window's own title turned off, it places a MediaPickerFragment
 * straight into the activity's content view. The fragment is built from the picker config in the
 * launching intent and handles selection and the returned result.
 */
package com.alvilia.ubabe.core.mediapicker.feature.main.container;

import android.Manifest;
import android.os.Bundle;
import android.view.Window;

import com.alvilia.ubabe.core.mediapicker.data.config.MediaPickerConfig;
import com.alvilia.ubabe.core.mediapicker.feature.main.detail.MediaPickerFragment;
import com.alvilia.ubabe.core.mediapicker.ui.activity.BaseMediaPickerActivity;
import com.alvilia.ubabe.core.picker.constants.PickerExtras;

/**
 * 媒体选择页面：按EXTRA_media_picker_config中的配置显示媒体宫格
 */
public class MediaPickerActivity extends BaseMediaPickerActivity {

    public static final String[] STORAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the grid's toolbar is the action bar
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only on a first start. After re-creation the fragment manager restores the grid fragment
        // itself, and adding another would stack a second grid over it.
        if (savedInstanceState == null) {
            MediaPickerConfig config = getIntent().getParcelableExtra(PickerExtras.EXTRA_CONFIG);
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, MediaPickerFragment.newInstance(config))
                    .commit();
        }
    }
}
