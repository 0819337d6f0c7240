/*
 * Singleton that starts a repeating wake-up alarm when login succeeds and, on each alarm, sends a
 * HiRequest if the socket is connected. Only a timeout reports the server as lost; a send failure
 * is just logged. A disconnect or reset cancels the alarm. Scheduling needs the inherited ctx;
 * with ctx null it silently does nothing.
 */
package platform.push.network;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import platform.push.network.callback.Packetlistener;
import platform.push.protobuf.im.connect.HiRequest;
import platform.push.util.Logger;

/**
 * 心跳：长连接登录成功后用 AlarmManager 定时广播给 SPReceiver.AlermReceiver，
 * 每次闹钟发一个 hi；hi 超时或发送失败视为连接丢失（IMSocketManager.onMsgServerLost，随后由重连管理器重连）
 */
public class IMHeartBeatManager extends IMManager {
    private static IMHeartBeatManager inst = new IMHeartBeatManager();

    public static IMHeartBeatManager instance() {
        return inst;
    }

    private Logger logger = Logger.getLogger(IMHeartBeatManager.class);

    /** 心跳间隔 */
    public static final long HEARTBEAT_INTERVAL = 4 * 60 * 1000;
    /** 等待 hi 应答的时间 */
    public static final long HEARTBEAT_TIMEOUT = 10 * 1000;

    private PendingIntent pendingIntent;

    public void onloginNetSuccess() {
        logger.d("heartbeat#onloginNetSuccess");
        scheduleHeartbeat();
    }

    public void onHeartbeatAlerm() {
        final IMSocketManager socketMgr = IMSocketManager.instance();
        // An alarm that fires after a disconnect sends nothing.
        if (!socketMgr.isSocketConnect()) {
            logger.w("heartbeat#socket not connected, skip");
            return;
        }
        logger.d("heartbeat#send hi");
        socketMgr.sendRequest(new HiRequest.Builder().msg(HiRequest.DEFAULT_MSG).build(),
                new Packetlistener(HEARTBEAT_TIMEOUT) {
                    @Override
                    public void onSuccess(Object response) {
                        logger.d("heartbeat#hi answered");
                    }

                    @Override
                    public void onFaild() {
                        logger.w("heartbeat#hi failed");
                    }

                    @Override
                    public void onTimeout() {
                        logger.w("heartbeat#hi timeout");
                        socketMgr.onMsgServerLost();
                    }
                });
    }

    public void onMsgServerDisconn() {
        logger.d("heartbeat#onMsgServerDisconn");
        cancelHeartbeat();
    }

    private void scheduleHeartbeat() {
        if (ctx == null) {
            return;
        }
        // Cancels any earlier alarm first, so repeated logins leave one schedule, not several.
        cancelHeartbeat();
        Intent intent = new Intent(ctx, SPReceiver.AlermReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT yields a matching PendingIntent each time, which
        // cancel relies on.
        pendingIntent = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // The first hi fires 4 minutes after login, then every 4 minutes; ELAPSED_REALTIME_WAKEUP
        // counts time asleep and wakes the device.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + HEARTBEAT_INTERVAL, HEARTBEAT_INTERVAL, pendingIntent);
    }

    private void cancelHeartbeat() {
        if (ctx != null && pendingIntent != null) {
            AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pendingIntent);
        }
        // Cleared even when ctx is null, so the next schedule starts fresh.
        pendingIntent = null;
    }

    @Override
    public void reset() {
        cancelHeartbeat();
    }

    /**
     * Nothing to set up at start; the alarm begins only after login.
     */
    @Override
    public void doOnStart() {
    }
}
