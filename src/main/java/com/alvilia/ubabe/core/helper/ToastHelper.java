/*
 * Shows message by passing it with the application instance to Router.toast.
 */
package com.alvilia.ubabe.core.helper;

import com.alvilia.ubabe.core.App;

public class ToastHelper {
    public static void toast(String message) {
        Router.toast(App.getInstance(), message);
    }
}
