/*
 * Runs the push connection inside a foreground service and links it to a bound client. A client
 * binds and sends a 1001 message whose Bundle fills the static connection settings and sets the
 * reply Messenger, and then the reconnect manager is started. The socket, reconnect and heartbeat
 * managers are singletons. They are started on bind, on create and on every start command, and
 * reset on destroy. Incoming traffic arrives as EventBus events: LOGIN_OK advances the reconnect
 * and heartbeat managers, and each MsgEvent goes to the client as a 1002 message. PUSH messages
 * are also broadcast and shown as a notification.
 */
package platform.push.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import de.greenrobot.event.EventBus;

import com.squareup.wire.Message;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import platform.push.R;
import platform.push.event.LoginEvent;
import platform.push.event.MsgEvent;
import platform.push.network.IMHeartBeatManager;
import platform.push.network.IMReconnectManager;
import platform.push.network.IMSocketManager;
import platform.push.protobuf.im.common.ChannelType;
import platform.push.protobuf.im.common.PushMessage;
import platform.push.util.Logger;

/**
 * 推送服务类。
 */
public class IMService extends Service {

    private Logger logger = Logger.getLogger(IMService.class);


    /**
     * Notification id used by both IMService.onCreate and InnerService when they call
     * startForeground.
     */
    public static int SERVICE_ID = 1118481;

    /**
     * Set on the first bind, so later binds skip starting the managers here; onStartCommand starts
     * them on every call regardless.
     */
    private boolean isInit = false;
    /**
     * These settings stay unset until a client's 1001 message arrives, and they are public and
     * static so any class can read them afterwards.
     */
    public static String scheme;
    public static String host;
    public static int port;
    public static String path;
    public static Map<String, String> commonInfo;
    /**
     * Stays the bundled default unless onCreate can read the app's own icon; every notification
     * uses it as the small icon.
     */
    static int iconResID = R.drawable.icon_push_default;

    /**
     * Extra key in start intents whose value selects one of the three action strings handled in
     * onStartCommand.
     */
    public static String COMMAND = "cmd";
    public static String ACTION_ALERM = "action_alerm";
    public static String ACTION_RECONNECT = "action_reconnect";
    public static String ACTION_CONNECTIVITY_CHANGE = "action_connectivity_change";

    private IMSocketManager socketMgr = IMSocketManager.instance();
    private IMReconnectManager reconnectMgr = IMReconnectManager.instance();
    private IMHeartBeatManager heartBeatManager = IMHeartBeatManager.instance();

    Handler handler;
    Messenger clientMessenger;
    Messenger serverMessenger;

    @Override
    public IBinder onBind(Intent intent) {
        logger.i("IMService onBind");


        if (!isInit) {
            Context ctx = this.getApplicationContext();
            this.socketMgr.onStartIMManager(ctx);
            this.reconnectMgr.onStartIMManager(ctx);
            this.heartBeatManager.onStartIMManager(ctx);

            isInit = true;
        }

        handler = new InnerHandler(this);
        // Every onBind call builds a new handler and Messenger and replaces serverMessenger.
        serverMessenger = new Messenger(handler);
        return this.serverMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        logger.i("IMService onCreate");

        super.onCreate();

        // Priority 10 registration is what delivers LoginEvent to onEvent and MsgEvent to
        // onEventMainThread; onDestroy undoes it.
        EventBus.getDefault().register(this, 10);

        Context ctx = this.getApplicationContext();

        //通知栏icon 处理,获取通知图标
        try {
            PackageManager pManager = ctx.getPackageManager();
            ApplicationInfo appInfo = pManager.getApplicationInfo(ctx.getPackageName(), 0);
            // Any lookup failure is printed and the default icon stays.
            iconResID = appInfo.icon;
        } catch (Exception e){
            e.printStackTrace();
        }

        this.reconnectMgr.onStartIMManager(ctx);
        this.heartBeatManager.onStartIMManager(ctx);


        // 将服务提到前台
        this.startForeground(SERVICE_ID, new Notification());
        // InnerService starts in the foreground under the same SERVICE_ID and then stops itself at
        // once.
        this.startService(new Intent(this, InnerService.class));
    }


    private static class InnerHandler extends Handler {

        WeakReference<IMService> service;

        public InnerHandler(IMService service) {
            this.service = new WeakReference<IMService>(service);
        }

        @Override
        public void handleMessage(android.os.Message ms) {
            IMService service = this.service.get();

            // The service may already be collected, and then the message is ignored.
            if (service == null) {
                Log.i(InnerHandler.class.getSimpleName(), "weak service is null");
                return;
            }

            if (ms.what == 1001) {
                // Only one reply Messenger is kept, so a later 1001 from another client replaces
                // it and only the newest client receives messages.
                service.clientMessenger = ms.replyTo;

                Bundle b = (Bundle) ms.obj;
                // All settings are stored before startConnectServer, so they are in place when
                // connecting begins.
                commonInfo = (HashMap) b.getSerializable("commonInfo");
                scheme = b.getString("scheme");
                host = b.getString("host");
                port = b.getInt("port");
                path = b.getString("path");

                service.startConnectServer();
            }
        }

    }


    @Override
    public void onDestroy() {
        logger.i("IMService onDestroy");

        EventBus.getDefault().unregister(this);

        // Resets all three managers and drops sticky EventBus events, so a new service instance
        // starts from a fresh state.
        handleLoginout();

        super.onDestroy();
       
    }


    /**
     * 重置连接、重连和心跳管理器
     */
    private void handleLoginout() {
    	logger.d("imservice#handleLoginout");
            this.socketMgr.reset();
            this.reconnectMgr.reset();
            this.heartBeatManager.reset();
            EventBus.getDefault().removeAllStickyEvents();
    }

    private void onNormalLoginOk() {
        logger.d("imservice#onLogin Successful");
        // Tells the reconnect manager the login succeeded before the heartbeat manager begins its
        // post-login work.
        this.reconnectMgr.onLoginSuccess();
        this.heartBeatManager.onloginNetSuccess();
    }

    public void startConnectServer() {
        this.reconnectMgr.start();
    }

    public void onEvent(LoginEvent event) {
        switch (event) {
            case LOGIN_OK:
                this.onNormalLoginOk();
                break;
            default:
                break;
        }
    }


    /**
     * 将消息转发给客户端；推送消息则发广播并显示通知
     */
    public void onEventMainThread(MsgEvent event) {

        // 发送给客户端
        this.sendMessageToClient(event.type, event.msg);

        ChannelType type = event.type;

        Message msg = event.msg;
        // Only PUSH messages with non-empty content and a non-null extra are broadcast and
        // notified; other channels reach only the bound client.
        if (type == ChannelType.PUSH) {
            if (msg != null) {
                PushMessage pushMessage = (PushMessage) msg;
                if (!TextUtils.isEmpty(pushMessage.content) && pushMessage.extra != null) {
                    Intent intent = new Intent();
                    intent.setAction("demo.android.intent.NOTIFICATION_RECEIVED");
                    intent.addCategory(getPackageName());
                    intent.setPackage(getPackageName());
                    intent.putExtra("schema", pushMessage.extra.jump);
                    intent.putExtra("content", pushMessage.content);
                    intent.putExtra("additionalInfo", pushMessage.additional_info);
                    // Concatenation turns the long id into its decimal text, so 42 becomes "42".
                    intent.putExtra("push_id", event.messageId + "");
                    this.sendBroadcast(intent);
                    Map<String, String> map = new HashMap<>();
                    map.put("schema", pushMessage.extra.jump);
                    map.put("additionalInfo", pushMessage.additional_info);
                    map.put("push_id", event.messageId + "");
                    // The same messageId becomes the notification id, so a repeated id replaces
                    // the earlier notification instead of adding another.
                    sendNotification(this, pushMessage.title, pushMessage.content, event.messageId, map);
                }
            }
        }

    }

    private void sendMessageToClient(ChannelType type, Message msg) {
        // No client is registered with a 1001 message (none yet, or its process is gone), so the
        // message is dropped.
        if (clientMessenger == null) {
            return;
        }

        android.os.Message ms = android.os.Message.obtain();
        ms.what = 1002;

        Bundle b = new Bundle();
        b.putSerializable("bundle_channel_type", type);
        b.putSerializable("bundle_channel_msg", msg);

        ms.obj = b;

        try {
            clientMessenger.send(ms);
        } catch (RemoteException e) {
            logger.w("imservice#client gone, message dropped");
            // Clearing it stops further sends until a client registers again with a 1001 message.
            clientMessenger = null;
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logger.d("IMService onStartCommand");
        Context ctx = this.getApplicationContext();
        this.socketMgr.onStartIMManager(ctx);
        this.reconnectMgr.onStartIMManager(ctx);
        this.heartBeatManager.onStartIMManager(ctx);

        // A null intent comes from a sticky restart, and then the managers are started and nothing
        // else is done.
        if (intent == null) {
            return START_STICKY;
        }

        String cmd = intent.getStringExtra(COMMAND);
        if (ACTION_ALERM.equals(cmd)) {
            this.heartBeatManager.onHeartbeatAlerm();
        } else if (ACTION_CONNECTIVITY_CHANGE.equals(cmd)) {
            // Passes on the original connectivity intent, or a plain reconnect action if none was
            // attached.
            Intent connIntent = intent.getParcelableExtra("intent");
            if (connIntent == null) {
                connIntent = new Intent();
                connIntent.setAction(ACTION_RECONNECT);
            }
            this.reconnectMgr.onAction(connIntent);
        } else if (ACTION_RECONNECT.equals(cmd)) {
            Intent connIntent = new Intent();
            connIntent.setAction(ACTION_RECONNECT);
            this.reconnectMgr.onAction(connIntent);
        }

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        logger.d("imservice#onTaskRemoved");
    }

    public static class InnerService extends Service {

        @Override
        public void onCreate() {
            super.onCreate();
            // Enters the foreground with IMService's notification id and then stops itself
            // immediately.
            startForeground(SERVICE_ID, new Notification());
            stopSelf();
        }

        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    /**
     * 发状态栏消息 以支持打开app
     */
    public static void sendNotification(Context context, String title, String text, long id, Map<String, String> param) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent();
        intent.setAction("demo.android.intent.NOTIFICATION_OPENED");
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        // Every map entry becomes a string extra on the broadcast that fires when the notification
        // is opened.
        if (param != null && param.size() > 0) {
            Iterator<String> it = param.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                String value = param.get(key);
                intent.putExtra(key, value);
            }
        }
        // The id cast to int is the request code, so different ids get separate PendingIntents,
        // and FLAG_UPDATE_CURRENT refreshes the extras when an id repeats; an id of 4294967297
        // casts to 1.
        PendingIntent pi = PendingIntent.getBroadcast(context, (int) id,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String titleTmp = title;
        // A null or empty title falls back to the app_name string.
        if (TextUtils.isEmpty(title)) {
            titleTmp = context.getString(R.string.app_name);
        }
        Notification notification = new NotificationCompat.Builder(context)
                .setContentTitle(titleTmp)
                .setContentText(text)
                .setContentIntent(pi)
                .setAutoCancel(true)
                .setSmallIcon(iconResID)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setGroup(id + "")
                .build();
        notificationManager.notify((int) id, notification);
    }
}
