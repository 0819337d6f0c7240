/*
 * Loads a local file or a URL into an ImageView through Glide, with a placeholder and an error
 * drawable, to serve as the ImageLoader callback. The two file overloads differ only in scope:
 * Glide.with(context) versus Glide.with(fragment), and the latter ties the request to the
 * fragment's lifecycle.
 */
package com.alvilia.ubabe.core.picker.loader;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alvilia.ubabe.core.media.callback.ImageLoader;

import java.io.File;

public class GlideImageLoader implements ImageLoader {
    @Override
    public void load(Context context, File file,@DrawableRes int defResId,@DrawableRes int errorDefResId, ImageView imageView) {
        // A null context or file, or a file not on disk, skips the load entirely, so the view
        // keeps what it showed and neither the placeholder nor the error drawable is applied.
        if ((context != null) && (file!=null) && file.exists()){
            Glide.with(context)
                    .load(file)
                    .apply(new RequestOptions()
                            .placeholder(defResId).error(errorDefResId))
                    .into(imageView);
        }
    }

    @Override
    public void load(Fragment fragment, File file, int defResId, int errorDefResId, ImageView imageView) {
        if ((fragment!=null) && file!=null && file.exists()){
            Glide.with(fragment)
                    .load(file)
                    .apply(new RequestOptions()
                            .placeholder(defResId).error(errorDefResId))
                    .into(imageView);
        }
    }

    @Override
    public void load(Context context, String url, int defResId, int errorDefResId, ImageView imageView) {
        // The URL gets no null or existence check before being handed to Glide, which shows
        // errorDefResId if the load fails.
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions()
                        .placeholder(defResId).error(errorDefResId))
                .into(imageView);
    }
}
