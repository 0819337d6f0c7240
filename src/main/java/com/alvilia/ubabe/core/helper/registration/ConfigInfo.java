/*
 * Frontend configuration response holding red-dot markers and an optional page schema. Each RedDot
 * compares its server timestamp with the last timestamp the user clicked, which is saved per id
 * through PrefsHelper.
 */
package com.alvilia.ubabe.core.helper.registration;

import com.alibaba.fastjson.annotation.JSONField;
import com.alvilia.ubabe.core.helper.PrefsHelper;
import com.alvilia.ubabe.core.message.SysMsgUpdatedEvent;

import java.util.ArrayList;

public class ConfigInfo {

    @JSONField(name = "redDots")
    public ArrayList<RedDot> redDots = new ArrayList<>();

    @JSONField(name = "force_page_schema")
    public String forcePageSchema;

    public static class RedDot {

        private static final String LAST_CLICK_KEY_PREFIX =  "reddot_last_click_time_";

        @JSONField(name = "id")
        public String redDotId;

        @JSONField(name = "timestamp")
        public long timestamp;

        public long lastClickTime;

        /**
         * Saves the server timestamp, not the current time, so the dot stays read until the server
         * sends a larger timestamp. For example, with 500 saved, timestamp 500 is read and 501 is
         * unread.
         */
        public void markClicked(){
            lastClickTime = timestamp;
            PrefsHelper.putLong(LAST_CLICK_KEY_PREFIX + redDotId,  lastClickTime);
            de.greenrobot.event.EventBus.getDefault().post(new SysMsgUpdatedEvent());
        }

        /**
         * Must run after parsing, or lastClickTime stays 0 and any positive timestamp counts as
         * unread. It returns this so calls can be chained.
         */
        public RedDot loadLastClick(){
            lastClickTime = PrefsHelper.getLong( LAST_CLICK_KEY_PREFIX + redDotId,  0L);
            return this;
        }

        public boolean hasUnread() {
            return timestamp > lastClickTime;
        }
    }

}
