// Declaration only: filled by issue 3 (WeChat login) and issue 7 (share).
package com.alvilia.ubabe.core.helper;

import android.app.Activity;
import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * WeChat login and share wrapper.
 */
public class ShareHelper {

    private static final ShareHelper INSTANCE = new ShareHelper();
    private static final String PREFS_NAME = "share_helper";

    public static ShareHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Asks WeChat to authorise the login (SendAuth). Without WeChat on the device it says so and
     * reports the failure. WeChat answers an installed app's request in the app's WeChat entry
     * activity; the weixin_* values it yields are read by getPreference from this helper's
     * preferences.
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
        api.sendReq(req);
    }

    public String getPreference(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public void shareWebDefaultWithCallback(Activity activity, String title, String desc, String url, String icon, ShareCallback callback) {
    }

    public void shareImageUrlAndReport(Activity activity, String imageUrl, SHARE_MEDIA media, String tweetId) {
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
