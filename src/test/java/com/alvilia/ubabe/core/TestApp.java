package com.alvilia.ubabe.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import platform.push.service.IMService;

/**
 * The application Robolectric starts in tests (it picks "Test" + the manifest's class): the app
 * as it is, except that Robolectric binds no service itself, so by default binding the push
 * service fails; PushTest binds it in-process, as Android does.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        // Called before super.onCreate(), so a bind made during the app's own startup already
        // fails.
        bindPushService();
        super.onCreate();
    }

    /**
     * PushTest overrides this and binds the service in-process instead.
     */
    protected void bindPushService() {
        shadowOf(this).declareComponentUnbindable(new ComponentName(this, IMService.class));
    }
}
