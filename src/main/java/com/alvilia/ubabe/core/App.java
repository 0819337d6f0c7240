package com.alvilia.ubabe.core;

import android.app.Application;

import com.alvilia.ubabe.BuildInfo;
import com.alvilia.ubabe.core.helper.ImageLoader;
import com.alvilia.ubabe.core.helper.login.UserSession;
import com.alvilia.ubabe.core.helper.push.IgIntentService;
import com.alvilia.ubabe.core.helper.push.PushInfoProvider;
import com.alvilia.ubabe.core.helper.registration.AppSessionTracker;
import com.alvilia.ubabe.core.helper.registration.LoginInvalidInterceptor;

import platform.http.Http;
import platform.face.EmojiManager;
import platform.http.HttpConfig;
import platform.push.SvenPush;

/**
 * The Application. The instance is set first, because PrefsHelper, CommonParams and ImageLoader
 * read App.getInstance() when they are first used; then the start-up wiring runs.
 */
public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any helper below runs, because those helpers read App.getInstance() on first
        // use.
        instance = this;
        Http.setDebug(BuildInfo.ENABLE_LOG);
        Http.init();
        // Every request gets the common params (user, token, device, channel), then the sign.
        Http.setSignInterceptor(new CommonParams());
        // Code 10000 (login invalid) logs out and goes back to the splash screen.
        HttpConfig.interceptor = new LoginInvalidInterceptor();
        // Set up here, before anything on screen can ask for an image.
        ImageLoader.init(this);
        // The emoji table (assets/emoji) for comment text and the emoji panels.
        EmojiManager.getInstance().loadEmojis(this);
        // The stored session is loaded before the backend-config request and the push
        // registration, so those requests already carry the saved user and token in the common
        // params.
        UserSession.getInstance().load();
        // Fills the server-side settings; nothing else asks for them.
        AppSessionTracker.fetchBackendConfig();
        // The long-link push (its address looked up on the API server) and the Getui callbacks.
        SvenPush.getInstance().registerApp(this, new PushInfoProvider());
        SvenPush.getInstance().registIg(this, IgIntentService.class);
    }
}
