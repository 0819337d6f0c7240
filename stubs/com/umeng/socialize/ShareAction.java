// A plain stand-in for the UMeng share SDK's ShareAction (com.umeng.socialize), written from the
// app's calls; not the vendor's code. A share service is not rebuilt: share() fails with "not
// installed" unless WeChat (com.tencent.mm) is installed, and then reports the share as done.
package com.umeng.socialize;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private Object media;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(Object media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        // Without a callback nothing happens, unlike UMeng, which shares without one.
        if (listener == null) {
            return;
        }
        try {
            activity.getPackageManager().getPackageInfo("com.tencent.mm", 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onError(platform, new Throwable("没有安装微信"));
            return;
        }
        listener.onStart(platform);
        listener.onResult(platform);
    }
}
