package com.alvilia.ubabe.core.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * dp to px conversion with the display metrics of the given context.
 */
public class DensityUtils {

    /**
     * Truncated toward zero, e.g. 10.5 dp at density 1.5 is 15.75 px, returned as 15.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
