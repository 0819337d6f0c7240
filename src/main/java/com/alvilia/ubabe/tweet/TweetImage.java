/*
 * A single post image URL parsed by fastjson from "tweet_img_url".
 */
package com.alvilia.ubabe.tweet;

import com.alibaba.fastjson.annotation.JSONField;

public class TweetImage {
    @JSONField(name = "tweet_img_url")
    public String imageUrl;
}
