package com.alvilia.ubabe.core.utils;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/**
 * Left and right insets of the activity's window in px (display cutout or navigation bar, as in
 * landscape); 0 when the window has no insets yet or the platform reports none.
 */
public class ScreenInsets {

    public static int leftInset(Activity activity) {
        WindowInsets insets = rootInsets(activity);
        if (insets == null) {
            return 0;
        }
        // The system-window inset covers the navigation bar. From API 28 the cutout's safe inset
        // may be larger, so the larger of the two wins.
        int inset = insets.getSystemWindowInsetLeft();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && insets.getDisplayCutout() != null) {
            DisplayCutout cutout = insets.getDisplayCutout();
            inset = Math.max(inset, cutout.getSafeInsetLeft());
        }
        return inset;
    }

    public static int rightInset(Activity activity) {
        WindowInsets insets = rootInsets(activity);
        if (insets == null) {
            return 0;
        }
        // Same rule as leftInset, on the right side.
        int inset = insets.getSystemWindowInsetRight();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && insets.getDisplayCutout() != null) {
            DisplayCutout cutout = insets.getDisplayCutout();
            inset = Math.max(inset, cutout.getSafeInsetRight());
        }
        return inset;
    }

    private static WindowInsets rootInsets(Activity activity) {
        // getRootWindowInsets exists from API 23 and returns null while the decor view is not
        // attached.
        if (activity == null || activity.getWindow() == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        return activity.getWindow().getDecorView().getRootWindowInsets();
    }
}
