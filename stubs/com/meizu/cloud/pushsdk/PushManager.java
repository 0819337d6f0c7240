// A small stand-in for Meizu Flyme push's PushManager (com.meizu.cloud.pushsdk), not the vendor's
// code: the Flyme push service is not rebuilt here, so registering does nothing.
package com.meizu.cloud.pushsdk;

import android.content.Context;

public class PushManager {

    public static void register(Context context, String appId, String appKey) {
    }
}
