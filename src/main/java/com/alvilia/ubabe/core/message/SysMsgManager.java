/*
 * Keeps a single app-wide copy of the red dot for system messages. updateMessages refreshes it
 * from a list and then posts SysMsgUpdatedEvent, so subscribers on the default EventBus can reread
 * message.
 */
package com.alvilia.ubabe.core.message;

import com.alvilia.ubabe.core.helper.registration.ConfigInfo;

import java.util.List;

public class SysMsgManager {

    public ConfigInfo.RedDot message = new ConfigInfo.RedDot();
    private static SysMsgManager instance;

    private SysMsgManager() {
    }

    public static SysMsgManager getInstance() {
        if (instance == null) {
            synchronized (SysMsgManager.class) {
                if (instance == null) {
                    instance = new SysMsgManager();
                }
            }
        }
        return instance;
    }


    public void updateMessages(List<ConfigInfo.RedDot> redDotList) {
        if (redDotList != null) {
            for (ConfigInfo.RedDot redDot : redDotList) {
                // If several entries carry this id, the last one wins. A null list or no match
                // leaves message unchanged, but the event is still posted.
                if ("mine_sys_msg".equals(redDot.redDotId)) {
                    message = redDot.loadLastClick();
                }
            }
        }
        de.greenrobot.event.EventBus.getDefault().post(new SysMsgUpdatedEvent());
    }
}
