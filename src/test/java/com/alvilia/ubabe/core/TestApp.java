package com.alvilia.ubabe.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import platform.push.service.IMService;

/**
 * The application Robolectric starts in tests (it picks "Test" + the manifest's class): the app
 * as it is, except that binding the push service fails, since Robolectric binds no service
 * itself. Push tests run the real App and bind the service in-process (PushTest).
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        shadowOf(this).declareComponentUnbindable(new ComponentName(this, IMService.class));
        super.onCreate();
    }
}
