// Declaration only: filled by issue 10 (push).
// A small stand-in for the Getui push SDK's PushManager (com.igexin.sdk), not the vendor's code:
// only the members this app calls.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    public static PushManager getInstance() {
        return new PushManager();
    }

    public void registerPushIntentService(Context context, Class userIntentService) {
    }
}
