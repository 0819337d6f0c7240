/*
 * A comment list parsed by fastjson. The total count is kept as a string, and each comment carries
 * its author, the baby's age at posting, time text, optional audio and text.
 */
package com.alvilia.ubabe.tweet;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

/**
 * 评论列表
 */
public class TweetComments {
    @JSONField(name = "count")
    public String count;

    /**
     * Starts as an empty list, so a reply without "list" still iterates without a null check.
     */
    @JSONField(name = "list")
    public ArrayList<Comment> comments = new ArrayList<Comment>();

    public static class Comment {
        @JSONField(name = "comment_id")
        public String commentId;

        @JSONField(name = "tweet_id")
        public String tweetId;

        @JSONField(name = "user_id")
        public String userId;

        @JSONField(name = "user_img")
        public String userImg;

        @JSONField(name = "ctime_babe_age")
        public String babeAge;

        @JSONField(name = "name")
        public String name;

        @JSONField(name = "create_at_str")
        public String createAtStr;

        @JSONField(name = "audio")
        public Audio audio;

        /**
         * Defaults to an empty string, so a missing "content" key gives text rather than null.
         */
        @JSONField(name = "content")
        public String content = "";
    }

    /**
     * Voice clip of a comment; the duration is kept as the raw string.
     */
    public static class Audio {
        @JSONField(name = "url")
        public String url;

        @JSONField(name = "duration")
        public String duration;
    }
}
