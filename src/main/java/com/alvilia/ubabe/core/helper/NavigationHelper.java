/*
 * Passes a context and action URL to Router.route.
 */
package com.alvilia.ubabe.core.helper;

import android.content.Context;

public class NavigationHelper {
    public static void navigate(Context context, String actionUrl) {
        Router.route(context, actionUrl);
    }
}
