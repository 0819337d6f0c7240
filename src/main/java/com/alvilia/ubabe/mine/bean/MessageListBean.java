package com.alvilia.ubabe.mine.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of /message/my, newest first; the last row's id is sent back as last_id.
 */
public class MessageListBean {

    /**
     * Starts empty, so a reply without rows gives an empty page rather than null.
     */
    public List<MessageItem> rows = new ArrayList<>();

    public static class MessageItem {
        /**
         * The JSON key is message_id; MessageActivity sends it back as last_id.
         */
        @JSONField(name = "message_id")
        public String id;
        public String title;
        public String content;
        @JSONField(name = "time_text")
        public String timeText;
    }
}
