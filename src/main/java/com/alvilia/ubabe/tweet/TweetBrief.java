/*
 * Short form of a post as parsed by fastjson: its id, detail schema, time and share data, with the
 * id and schema set to empty strings when their keys are absent.
 */
package com.alvilia.ubabe.tweet;

import com.alibaba.fastjson.annotation.JSONField;
import com.alvilia.ubabe.core.helper.ShareInfo;

/**
 * 缩写动态
 */
public class TweetBrief {
    @JSONField(name = "tweet_id")
    public String tweetId = "";

    @JSONField(name = "tweet_detail_schema")
    public String detailSchema = "";

    @JSONField(name = "tweet_time")
    public long tweetTime;

    @JSONField(name = "share_info")
    public ShareInfo shareInfo;
}
