package com.alvilia.ubabe.core.helper.registration;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alvilia.ubabe.core.ActivityStack;
import com.alvilia.ubabe.core.ApiRequest;
import com.alvilia.ubabe.core.AppConfig;
import com.alvilia.ubabe.core.helper.Router;
import com.alvilia.ubabe.core.helper.login.UserSession;
import com.alvilia.ubabe.core.message.SysMsgManager;

import java.util.HashMap;
import java.util.Map;

import platform.http.callback.HttpCallback;
import platform.http.callback.SimpleCallback;

/**
 * Static helpers that send session requests; each call builds a fresh parameter map and
 * ApiRequest.
 */
public class AppSessionTracker {

    public static void fetchBackendConfig(){
        HashMap<String, String> params = new HashMap<>();
        ApiRequest request = new ApiRequest("/config/backend");
        request.post(params, new HttpCallback<AuthorityModels>() {
            @Override
            public void onSuccess(@NonNull AuthorityModels config) {
                // The readers keep references to these lists, so they are refilled in place.
                AuthorityManager manager = AuthorityManager.getInstance();
                manager.relations = config.relationList;
                if (config.tweet != null) {
                    manager.authorityOptions.clear();
                    manager.authorityOptions.addAll(config.tweet.tweetAuthority);
                }
                if (config.babeQa != null) {
                    manager.qaImages.clear();
                    manager.qaImages.addAll(config.babeQa.imgs);
                }
                if (config.introText != null) {
                    manager.tip = TextUtils.join("\n", config.introText);
                }
            }
        });
    }

    public static void fetchFrontendConfig() {
        HashMap<String, String> params = new HashMap<>();
        ApiRequest request = new ApiRequest("/config/frontend");
        request.post(params, new HttpCallback<ConfigInfo>() {
            @Override
            public void onSuccess(@NonNull ConfigInfo config) {
                // The list is handed over as parsed; a fresh ConfigInfo starts with an empty list,
                // not null.
                SysMsgManager.getInstance().updateMessages(config.redDots);
                // TextUtils.isEmpty covers both null and "", so routing runs only when the server
                // sent a non-empty schema.
                if (!TextUtils.isEmpty(config.forcePageSchema)) {
                    Router.route(ActivityStack.currentActivity(), config.forcePageSchema);
                }
            }
        });
    }

    public static void bindPush(){
        Map<String, String> map = new HashMap<>();
        map.put("device_type", "1");
        map.put("bind_type", "4");
        // apns_token is sent only when pushClientId is non-empty; otherwise the request carries
        // just the two fixed fields.
        if (!TextUtils.isEmpty(AppConfig.pushClientId)){
            map.put("apns_token", AppConfig.pushClientId);
        }
        ApiRequest request = new ApiRequest("/push/bind");
        request.post(map, new SimpleCallback() {
            @Override
            public void onSuccess() {
            }
        });
    }

    public static void fetchUserInfo() {
        // Logged-out sessions send no request at all, so no update event is posted either.
        if(!UserSession.getInstance().isLoggedIn()){
            return;
        }
        HashMap<String, String> params = new HashMap<>();

        ApiRequest request = new ApiRequest("/userinfo/index");
        request.post(params, new HttpCallback<UserInfoResponse>() {
            @Override
            public void onSuccess(@NonNull UserInfoResponse response) {
                // Both user and babe are stored before the event is posted, so subscribers reading
                // the session see both new values.
                UserSession.getInstance().setUserInfo(response.user);
                UserSession.getInstance().setBabeInfo(response.babe);
                de.greenrobot.event.EventBus.getDefault().post(new UserInfoUpdatedEvent());
            }
        });
    }

    /**
     * Called by UserSession after the token was stored: a logged-in session binds this device's
     * push to the user; a logged-out one has nothing to bind.
     */
    public static void onSessionChanged() {
        if (UserSession.getInstance().isLoggedIn()) {
            bindPush();
        }
    }

    /**
     * After a paid order the user's camps and coupons have changed: reads the user info again,
     * which posts UserInfoUpdatedEvent to the screens that show it.
     */
    public static void trackPaySuccess() {
        fetchUserInfo();
    }
}
