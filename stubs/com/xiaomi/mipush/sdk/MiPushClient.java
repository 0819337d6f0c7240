// A small stand-in for Xiaomi MiPush's MiPushClient (com.xiaomi.mipush.sdk), not the vendor's
// code: the Xiaomi push service is not rebuilt here, so registering does nothing.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
    }
}
