// Declaration only: filled by issue 3 (WeChat login) and issue 7 (share).
package com.alvilia.ubabe.core.helper;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * WeChat login and share wrapper.
 */
public class ShareHelper {

    private static final ShareHelper INSTANCE = new ShareHelper();

    public static ShareHelper getInstance() {
        return INSTANCE;
    }

    public void loginWeixin(Activity activity, LoginCallback callback) {
    }

    public String getPreference(Context context, String key) {
        return null;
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
