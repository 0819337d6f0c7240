/*
 * Bundles the picker's colours, icon drawables and an int theme mode into a mutable object. It is
 * built through the nested Builder either field by field or from one of two presets. lightTheme
 * and darkTheme each overwrite all eight fields of the builder's theme and return it directly,
 * without build. MediaPickerConfig parcels seven of these fields and leaves themeMode out.
 */
package com.alvilia.ubabe.core.mediapicker.data.config;

import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

import com.alvilia.ubabe.R;

/**
 * 主题，兼容深色主题和浅色主题
 */

public class PickerTheme {
    /**
     * 主题模式
     */
    private int themeMode;

    /**
     * 背景颜色
     */
    @ColorInt
    private int backgroundColor;

    /**
     * 头部颜色
     */
    @ColorInt
    private int toolbarColor;

    /**
     * 头部文字颜色
     */
    @ColorInt
    private int titleColor;

    /**
     * 内容文字颜色
     */
    @ColorInt
    private int textColor;

    /**
     * 后退按钮图标
     */
    @DrawableRes
    private int backIcon;

    /**
     * 向上按钮图标
     */
    @DrawableRes
    private int upIcon;

    /**
     * 向下按钮图标
     */
    @DrawableRes
    private int downIcon;


    public int getBackIcon() {
        return backIcon;
    }


    public int getToolbarColor() {
        return toolbarColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getDownIcon() {
        return downIcon;
    }

    /**
     * lightTheme sets 1 and darkTheme sets 0; a theme from build() without a preset or
     * withThemeMode keeps 0.
     */
    public int getThemeMode() {
        return themeMode;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getUpIcon() {
        return upIcon;
    }

    /**
     * Setters change the theme in place, so any config holding this theme sees the change.
     */
    public void setBackIcon(int backIcon) {
        this.backIcon = backIcon;
    }


    public void setToolbarColor(int toolbarColor) {
        this.toolbarColor = toolbarColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setDownIcon(int downIcon) {
        this.downIcon = downIcon;
    }

    public void setThemeMode(int themeMode) {
        this.themeMode = themeMode;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setUpIcon(int upIcon) {
        this.upIcon = upIcon;
    }

    /**
     * Holds one PickerTheme from construction. with*, build and the presets all act on that
     * instance, so a theme returned earlier changes if the builder is used again.
     */
    public static class Builder {

        private PickerTheme theme;

        public Builder() {
            theme = new PickerTheme();
        }

        /**
         * Unset colours and icons stay 0. For example, new
         * Builder().withTitleColor(Color.RED).build() has backgroundColor 0, which as a colour int
         * is fully transparent black, and resource id 0 for each icon.
         */
        public PickerTheme build() {
            return theme;
        }

        public Builder withBackIcon(int backIcon) {
            theme.backIcon = backIcon;
            return this;
        }

        public int getBackIcon() {
            return theme.backIcon;
        }

        public Builder withToolbarColor(int toolbarColor) {
            theme.toolbarColor = toolbarColor;
            return this;
        }


        public int getToolbarColor() {
            return theme.toolbarColor;
        }

        public Builder withTextColor(int textColor) {
            theme.textColor = textColor;
            return this;
        }

        public int getTextColor() {
            return theme.textColor;
        }

        public Builder withDownIcon(int downIcon) {
            theme.downIcon = downIcon;
            return this;
        }

        public int getDownIcon() {
            return theme.downIcon;
        }

        public Builder withThemeMode(int themeMode) {
            theme.themeMode = themeMode;
            return this;
        }

        public int getThemeMode() {
            return theme.themeMode;
        }

        public Builder withBackgroundColor(int backgroundColor) {
            theme.backgroundColor = backgroundColor;
            return this;
        }

        public int getBackgroundColor() {
            return theme.backgroundColor;
        }

        public Builder withTitleColor(int titleColor) {
            theme.titleColor = titleColor;
            return this;
        }

        public int getTitleColor() {
            return theme.titleColor;
        }


        public Builder withUpIcon(int upIcon) {
            theme.upIcon = upIcon;
            return this;
        }

        public int getUpIcon() {
            return theme.upIcon;
        }

        /**
         * Preset: the #2C2C34 colour for background and toolbar, white title and text, the _light
         * drawables and themeMode 1. It overwrites any with* values set earlier on this builder
         * and returns the theme without build.
         */
        public PickerTheme lightTheme() {
            // Color.parseColor reads a six-digit #RRGGBB string as fully opaque.
            theme.backgroundColor = Color.parseColor("#2C2C34");
            theme.toolbarColor = Color.parseColor("#2C2C34");
            theme.titleColor = Color.WHITE;
            theme.textColor = Color.WHITE;
            theme.backIcon = R.drawable.mp_back_light;
            theme.upIcon = R.drawable.mp_up_triangle_light;
            theme.downIcon = R.drawable.mp_down_triangle_light;
            theme.themeMode = 1;
            return theme;
        }

        /**
         * Preset: white background, black title and text, the _dark drawables and themeMode 0,
         * returned without build.
         */
        public PickerTheme darkTheme() {
            theme.backgroundColor = Color.WHITE;
            // In #AARRGGBB form the leading 33 is the alpha, so the toolbar is a partly
            // transparent black.
            theme.toolbarColor = Color.parseColor("#33000000");
            theme.titleColor = Color.BLACK;
            theme.textColor = Color.BLACK;
            theme.backIcon = R.drawable.mp_back_dark;
            theme.upIcon = R.drawable.mp_up_triangle_dark;
            theme.downIcon = R.drawable.mp_down_triangle_dark;
            theme.themeMode = 0;
            return theme;
        }


    }
}
