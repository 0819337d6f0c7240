/*
 * Posts a like for the tweet id given to bindData and hands the response to LikeResponseCallback,
 * which updates the holder's counter.
 */
package com.alvilia.ubabe.tweet.ui;

import android.view.View;

import com.alvilia.ubabe.core.ApiRequest;
import com.alvilia.ubabe.tweet.TweetDetail.TweetInfo;

import java.util.HashMap;
import java.util.Map;

class LikeClickListener implements View.OnClickListener {
    final DakaItemHolder holder;
    final String tweetId;
    final TweetInfo tweet;

    LikeClickListener(DakaItemHolder holder, String tweetId, TweetInfo tweet) {
        this.holder = holder;
        this.tweetId = tweetId;
        this.tweet = tweet;
    }

    @Override
    public void onClick(View view) {
        Map<String, String> params = new HashMap<>();
        params.put("tweet_id", tweetId);
        ApiRequest request = new ApiRequest("/tweet/zan");
        // Each tap sends a new request; the button is disabled only once a request succeeds.
        request.post(params, new LikeResponseCallback(this));
    }
}
