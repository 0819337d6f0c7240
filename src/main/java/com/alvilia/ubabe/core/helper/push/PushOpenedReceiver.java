package com.alvilia.ubabe.core.helper.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alvilia.ubabe.core.helper.NavigationHelper;

/**
 * Receives "demo.android.intent.NOTIFICATION_OPENED", which a tap on a long-link push's
 * notification (IMService.sendNotification) sends, and opens the page its schema names.
 */
public class PushOpenedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The "schema" extra is passed on unchanged. A notification without it hands
        // NavigationHelper null.
        NavigationHelper.navigate(context, intent.getStringExtra("schema"));
    }
}
