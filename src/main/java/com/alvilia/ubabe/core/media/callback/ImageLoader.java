/*
 * Contract for loading picker images into an ImageView from a local file or a URL, tied to a
 * Context or a Fragment. Each overload shows defResId while loading and errorDefResId when loading
 * fails.
 */
package com.alvilia.ubabe.core.media.callback;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.fragment.app.Fragment;

import java.io.File;

/**
 * 图片加载器，由选择器配置持有（见GlideImageLoader、PicassoImageLoader）
 */
public interface ImageLoader {

    void load(Context context, File file, @DrawableRes int defResId, @DrawableRes int errorDefResId, ImageView imageView);

    void load(Fragment fragment, File file, @DrawableRes int defResId, @DrawableRes int errorDefResId, ImageView imageView);

    void load(Context context, String url, @DrawableRes int defResId, @DrawableRes int errorDefResId, ImageView imageView);
}
