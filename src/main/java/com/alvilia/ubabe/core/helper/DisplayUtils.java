/*
 * Reads the context's display metrics on every call and caches nothing.
 */
package com.alvilia.ubabe.core.helper;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and density conversions from the context's display metrics.
 */
public class DisplayUtils {

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static int dpToPx(Context context, float dp) {
        final float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating: 10dp
        // at density 2.75 gives 27.5 + 0.5 = 28, where a bare cast gives 27.
        return (int) (dp * density + 0.5f);
    }
}
