/*
 * Loads local files into an ImageView through Picasso's shared instance from Picasso.get(), with a
 * placeholder and an error drawable, to serve as the ImageLoader callback.
 */
package com.alvilia.ubabe.core.picker.loader;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.alvilia.ubabe.core.media.callback.ImageLoader;

import java.io.File;

public class PicassoImageLoader implements ImageLoader {
    @Override
    public void load(Context context, File file, @DrawableRes int defResId,@DrawableRes int errorDefResId, ImageView imageView) {
        // Loads only when the context and file are non-null and the file exists; otherwise the
        // view is left untouched.
        if ((context!=null) && file!=null && file.exists()){
            Picasso.get()
                    .load(file)
                    .placeholder(defResId)
                    .error(errorDefResId)
                    .into(imageView);
        }
    }

    @Override
    public void load(Fragment fragment, File file, int defResId, int errorDefResId, ImageView imageView) {
        // The fragment is only null-checked; the request goes through the same global Picasso
        // instance, so it is not bound to the fragment's lifecycle.
        if ((fragment!=null) && file!=null && file.exists()){
            Picasso.get()
                    .load(file)
                    .placeholder(defResId)
                    .error(errorDefResId)
                    .into(imageView);
        }
    }

    @Override
    public void load(Context context, String url, int defResId,int errorDefResId, ImageView imageView) {

    }
}
