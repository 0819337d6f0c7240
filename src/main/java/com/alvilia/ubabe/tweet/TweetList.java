/*
 * A page of full post entries parsed by fastjson, with the total count kept as a string and an
 * empty list when "list" is absent.
 */
package com.alvilia.ubabe.tweet;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

/**
 * 动态列表
 */
public class TweetList {
    @JSONField(name = "count")
    public String count;

    @JSONField(name = "list")
    public ArrayList<TweetDetail.TweetInfo> tweets = new ArrayList<TweetDetail.TweetInfo>();
}
