/*
 * Singleton that drives reconnection of the push socket. start resets the backoff and asks
 * IMSocketManager to reconnect at once. Once doOnStart registers it on EventBus, each address
 * failure, connect failure or disconnect schedules a one-shot alarm that sends IMService the
 * reconnect command. The delay doubles from 3 seconds to a 5-minute cap and returns to 3 seconds
 * on start, login success or a connected-network broadcast. onAction serves both the alarm command
 * and connectivity broadcasts.
 */
package platform.push.network;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import de.greenrobot.event.EventBus;

import platform.push.event.SocketEvent;
import platform.push.service.IMService;
import platform.push.util.Logger;

/**
 * 重连：start 时请求地址并建立长连接；地址请求失败、连接失败或断开后，用 AlarmManager 延时
 * 给 IMService 发 action_reconnect（间隔逐次加倍，登录成功后复位）；网络恢复时立即重连
 */
public class IMReconnectManager extends IMManager {
    private static IMReconnectManager inst = new IMReconnectManager();

    public static IMReconnectManager instance() {
        return inst;
    }

    private Logger logger = Logger.getLogger(IMReconnectManager.class);

    public static final long MIN_DELAY = 3 * 1000;
    public static final long MAX_DELAY = 5 * 60 * 1000;

    private long delay = MIN_DELAY;
    private PendingIntent pendingIntent;

    public void start() {
        logger.d("reconnect#start");
        delay = MIN_DELAY;
        // A pending alarm is cancelled so it cannot fire a duplicate attempt after this one.
        cancelReconnect();
        IMSocketManager.instance().reconnectMsg();
    }

    public void onLoginSuccess() {
        logger.d("reconnect#onLoginSuccess");
        delay = MIN_DELAY;
        cancelReconnect();
    }

    public void onAction(Intent intent) {
        String action = intent.getAction();
        logger.d("reconnect#onAction %s", action);
        // A connectivity broadcast without a connected network is ignored; with one, the backoff
        // restarts at 3 seconds.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            if (!isNetworkAvailable()) {
                return;
            }
            delay = MIN_DELAY;
        } else if (!IMService.ACTION_RECONNECT.equals(action)) {
            return;
        }
        // Avoids reconnecting a live socket, such as when an alarm fires after another attempt
        // already succeeded.
        if (!IMSocketManager.instance().isSocketConnect()) {
            IMSocketManager.instance().reconnectMsg();
        }
    }

    /**
     * EventBus calls this on the main thread for posted SocketEvents; other states are ignored.
     */
    public void onEventMainThread(SocketEvent event) {
        switch (event) {
            case REQ_MSG_SERVER_ADDRS_FAILED:
            case CONNECT_MSG_SERVER_FAILED:
            case MSG_SERVER_DISCONNECTED:
                scheduleReconnect();
                break;
            default:
                break;
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private void scheduleReconnect() {
        if (ctx == null) {
            return;
        }
        logger.d("reconnect#schedule in %d ms", delay);
        Intent intent = new Intent(ctx, IMService.class);
        intent.putExtra(IMService.COMMAND, IMService.ACTION_RECONNECT);
        // Same request code plus FLAG_UPDATE_CURRENT means a new schedule replaces the pending
        // alarm instead of adding one.
        pendingIntent = PendingIntent.getService(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, pendingIntent);
        // The delay grows after each schedule: 3s, 6s, 12s, 24s, 48s, 96s, 192s, then capped at
        // 300s.
        delay = Math.min(delay * 2, MAX_DELAY);
    }

    private void cancelReconnect() {
        if (ctx != null && pendingIntent != null) {
            AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pendingIntent);
        }
        pendingIntent = null;
    }

    @Override
    public void reset() {
        cancelReconnect();
        delay = MIN_DELAY;
        // Both unregistering here and registering in doOnStart are guarded, so repeated calls do
        // no harm.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void doOnStart() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
}
