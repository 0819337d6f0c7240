package com.alvilia.ubabe.mine.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * /share/my: the three counters of the header and one page of the user's shares.
 */
public class MyShareBean {

    /**
     * The header counters; a missing key reads as 0.
     */
    @JSONField(name = "tweet_num")
    public int tweetNum;
    @JSONField(name = "share_num")
    public int shareNum;
    @JSONField(name = "intro_num")
    public int introNum;

    /**
     * Unlike the other beans' rows, this has no default and is null when the key is missing.
     */
    @JSONField(name = "share_list")
    public List<MyShareItem> shareList;

    public static class MyShareItem {
        /**
         * The paging cursor for the next page.
         */
        public int id;
        public String img;
        /**
         * 0 under review, 1 passed, 2 rejected (with a reason).
         */
        public int status;
        @JSONField(name = "status_text")
        public String statusText;
        public String reason;
        @JSONField(name = "time_text")
        public String timeText;
    }
}
