package com.alvilia.ubabe.core.media.capture;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.alvilia.ubabe.core.mediapicker.data.config.MediaPickerConfig;
import com.alvilia.ubabe.core.mediapicker.data.config.PickerTheme;

/**
 * 按选择器配置的主题设置Toolbar
 */
public class ToolbarUtils {

    /**
     * Makes the toolbar the activity's action bar (the activity must have none of its own) and
     * gives it the theme's colours and back icon; the title is left to the views inside it.
     */
    public static void setupToolbar(FragmentActivity activity, Toolbar toolbar, MediaPickerConfig config) {
        // The activity must be an AppCompatActivity; the casts below throw otherwise.
        PickerTheme theme = config.getTheme();
        toolbar.setBackgroundColor(theme.getToolbarColor());
        toolbar.setTitleTextColor(theme.getTitleColor());
        // An empty toolbar title and a disabled action bar title keep the activity's label out of
        // the toolbar.
        toolbar.setTitle("");
        ((AppCompatActivity) activity).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        toolbar.setNavigationIcon(theme.getBackIcon());
    }
}
