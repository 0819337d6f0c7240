// A small stand-in for the Getui push SDK's PushManager (com.igexin.sdk), not the vendor's code:
// only the members this app calls. The vendor's push service is not rebuilt, so registering the
// callback service does nothing and no client id or message arrives from it.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    public void registerPushIntentService(Context context, Class userIntentService) {
    }
}
