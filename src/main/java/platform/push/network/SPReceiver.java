/*
 * Two broadcast receivers that do no work themselves. Each starts IMService with a COMMAND extra:
 * ACTION_CONNECTIVITY_CHANGE when the network changes, forwarding the received intent under
 * "intent", or ACTION_ALERM when the alarm fires.
 */
package platform.push.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import platform.push.service.IMService;
import platform.push.util.Logger;

public class SPReceiver {

    /**
     * 网络变化监听，需要使用广播。
     */
    public static class ConnectionReceiver extends BroadcastReceiver {
        private Logger logger = Logger.getLogger(ConnectionReceiver.class);

        @Override
        public void onReceive(Context context, Intent intent) {
            Intent intentSv = new Intent(context, IMService.class);
            intentSv.putExtra(IMService.COMMAND, IMService.ACTION_CONNECTIVITY_CHANGE);
            // The received broadcast is passed along whole so the service can read its action and
            // extras.
            intentSv.putExtra("intent", intent);
            context.startService(intentSv);
            logger.i("reconnect#im#receive action:%s", intent.getAction());
        }
    }

    public static class AlermReceiver extends BroadcastReceiver {
        private Logger logger = Logger.getLogger(AlermReceiver.class);

        @Override
        public void onReceive(Context context, Intent intent) {
            Intent intentSv = new Intent(context, IMService.class);
            intentSv.putExtra(IMService.COMMAND, IMService.ACTION_ALERM);
            context.startService(intentSv);
            logger.i("heartbeat#im#receive alerm");
        }
    }

}
