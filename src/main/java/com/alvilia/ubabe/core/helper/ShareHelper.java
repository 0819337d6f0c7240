package com.alvilia.ubabe.core.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;
import com.alvilia.ubabe.core.ApiRequest;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.HashMap;
import java.util.Map;

import platform.http.callback.SimpleCallback;

/**
 * WeChat login and share wrapper.
 */
public class ShareHelper {

    /**
     * There is one instance, so the login set by loginWeixin is the one that onWeixinLogin later
     * finds.
     */
    private static final ShareHelper INSTANCE = new ShareHelper();
    private static final String PREFS_NAME = "share_helper";

    /**
     * The login that waits for WeChat's answer (onWeixinLogin).
     */
    private LoginCallback loginCallback;

    public static ShareHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Asks WeChat to authorise the login (SendAuth). Without WeChat on the device it says so and
     * reports the failure. WeChat answers an installed app's request in the app's WeChat entry
     * activity (onWeixinLogin); the weixin_* values it yields are read by getPreference from this
     * helper's preferences.
     */
    public void loginWeixin(Activity activity, LoginCallback callback) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, null);
        if (!api.isWXAppInstalled()) {
            ToastHelper.toast("请先安装微信");
            callback.onFailure();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "ubabe_login";
        // Set only once the request is going out. A second login before WeChat answers replaces
        // the first, and the first callback then never fires.
        loginCallback = callback;
        api.sendReq(req);
    }

    /**
     * WeChat's answer to loginWeixin: the user's WeChat profile (openid, unionid, headimgurl,
     * nickname) is stored under the weixin_* keys and the login goes on; null (refused, cancelled
     * or not fetched) ends it as failed. An answer with no login waiting is dropped.
     */
    public void onWeixinLogin(Context context, JSONObject user) {
        // The callback is taken and cleared first, so each login gets exactly one answer and a
        // late or repeated answer is dropped.
        LoginCallback callback = loginCallback;
        loginCallback = null;
        if (callback == null) {
            return;
        }
        if (user == null) {
            callback.onFailure();
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        for (String key : new String[]{"openid", "unionid", "headimgurl", "nickname"}) {
            // Stored as weixin_openid, weixin_unionid, weixin_headimgurl and weixin_nickname, the
            // keys read back through getPreference.
            editor.putString("weixin_" + key, user.getString(key));
        }
        // apply writes to disk in the background, but the values are already readable through
        // getPreference when onSuccess runs.
        editor.apply();
        callback.onSuccess();
    }

    public String getPreference(Context context, String key) {
        // A key that was never stored reads as "", never null.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * Shares a web page to WeChat; the outcome goes to callback.
     */
    public void shareWebDefaultWithCallback(Activity activity, String title, String desc, String url, String icon, final ShareCallback callback) {
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setDescription(desc);
        web.setThumb(new UMImage(activity, icon));
        new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(web).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                // Reached when the share platform reports the share as done.
                callback.onComplete();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                // The error text is shown to the user here. The callback itself gets no detail.
                ToastHelper.toast(t.getMessage());
                callback.onError();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                callback.onCancel();
            }
        }).share();
    }

    /**
     * Shares an image by its address to media; a share that went through is reported for the
     * check-in tweetId (/tweet/share).
     */
    public void shareImageUrlAndReport(Activity activity, String imageUrl, SHARE_MEDIA media, final String tweetId) {
        new ShareAction(activity).setPlatform(media).withMedia(new UMImage(activity, imageUrl)).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                // Only a share that went through is reported. Errors and cancels send nothing to
                // the server.
                Map<String, String> params = new HashMap<>();
                params.put("tweet_id", tweetId);
                // The report's outcome is not shown to the user either way.
                new ApiRequest("/tweet/share").post(params, new SimpleCallback() {
                    @Override
                    public void onSuccess() {
                    }
                });
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                ToastHelper.toast(t.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
            }
        }).share();
    }

    public interface LoginCallback {
        void onFailure();

        void onSuccess();
    }

    public interface ShareCallback {
        void onComplete();

        void onError();

        void onCancel();
    }
}
