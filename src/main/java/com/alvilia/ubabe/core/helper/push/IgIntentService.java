/*
 * Handles callbacks from the push SDK's intent service. A new client id is stored in AppConfig and
 * triggers AppSessionTracker's push binding. A transmitted message first brings HomeActivity up
 * when the app is not in front, then parses the payload as JSON and hands its "schema" string to
 * NavigationHelper. The process id, online state and command result callbacks only write to the
 * log.
 */
package com.alvilia.ubabe.core.helper.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.alvilia.ubabe.core.AppConfig;
import com.alvilia.ubabe.core.helper.NavigationHelper;
import com.alvilia.ubabe.core.helper.registration.AppSessionTracker;
import com.alvilia.ubabe.home.HomeActivity;

import java.util.List;

public class IgIntentService extends GTIntentService {

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.e("GTIntentService", "onReceiveServicePid -> pid = " + pid);
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.e("getui", "onReceiveClientId -> " + "clientid = " + clientid);
        // Each new client id overwrites AppConfig.pushClientId, and then the push binding runs.
        AppConfig.pushClientId = clientid;
        AppSessionTracker.bindPush();


    }

    /**
     * Looks at one running task only. The top activity's component string stands for the
     * foreground screen, and the method answers true when that string contains this app's package
     * name. A null or empty task list gives false.
     */
    public boolean isAppForeground(Context context) {
        String packageName = context.getPackageName();
        ActivityManager am = (ActivityManager) context.getSystemService
                (Context.ACTIVITY_SERVICE);
        String topActivityClassName = null;
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
            ActivityManager.RunningTaskInfo
                    topTask = runningTaskInfos.get(0);
            //栈顶Activity的类名
            topActivityClassName = topTask.topActivity.toString();
        }
        if (topActivityClassName == null) {
            return false;
        }
        if (topActivityClassName.contains(packageName)) {
            return true;
        } else {
            return false;
        }
    }
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {

        // The service context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed to start
        // one. CLEAR_TOP removes activities above an existing HomeActivity, and the navigation
        // below then runs on top of it.
        if(!isAppForeground(context)) {//==app不在前台时打开首页

            Intent notificationIntent = new Intent(context, HomeActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(notificationIntent);

        }
        // The payload bytes are decoded with the platform default charset and must form a JSON
        // object; its "schema" field picks the destination.
        String data = new String(msg.getPayload());
        Log.e("getui", "onReceiveMessageData, payload=" + data);
        JSONObject pushMsgBean = JSON.parseObject(data);
        NavigationHelper.navigate(context, pushMsgBean.getString("schema"));
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.e("getui", "onReceiveOnlineState -> online = " + online);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Log.e("getui", "onReceiveCommandResult -> cmdMessage = " + cmdMessage);
    }


}
