package platform.photo;

import android.content.Context;
import android.util.DisplayMetrics;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

/**
 * Picasso request transformer that decodes every image no larger than width x height, so a grid or
 * pager never holds full-resolution camera bitmaps. Defaults to the screen size.
 */
public class ResizeTransformer implements Picasso.RequestTransformer {

    // target decode size in pixels
    public int width;
    public int height;

    public ResizeTransformer(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For example, a 1080x1920 screen limits a 4000x3000 photo to 1080x810.
        width = dm.widthPixels;
        height = dm.heightPixels;
    }

    @Override
    public Request transformRequest(Request request) {
        // Requests that already carry a size, and a zero size, are left as they are.
        if (request.hasSize() || width <= 0 || height <= 0) {
            // Returning the request unchanged keeps any size the caller set.
            return request;
        }
        // centerInside keeps the aspect ratio within width x height. onlyScaleDown leaves smaller
        // images at their own size.
        return request.buildUpon()
                .resize(width, height)
                .centerInside()
                .onlyScaleDown()
                .build();
    }
}
