/*
 * On confirmation, tells the action listener a delete is starting, then posts the tweet id to the
 * delete endpoint with DeleteTweetCallback reporting the outcome.
 */
package com.alvilia.ubabe.tweet.ui;

import android.content.DialogInterface;

import com.alvilia.ubabe.core.ApiRequest;

import java.util.HashMap;
import java.util.Map;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final AuthorityChoiceListener choiceListener;

    DeleteConfirmListener(AuthorityChoiceListener choiceListener) {
        this.choiceListener = choiceListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (choiceListener.showDialogListener.listener != null) {
            choiceListener.showDialogListener.listener.onTweetDeleting(choiceListener.showDialogListener.tweet.tweetId);
        }
        Map<String, String> params = new HashMap<>();
        // The id sent is the one passed to bindData, while the listener is given tweet.tweetId.
        params.put("tweet_id", choiceListener.showDialogListener.tweetId);
        ApiRequest request = new ApiRequest("/tweet/deleteTweet");
        request.post(params, new DeleteTweetCallback(this));
    }
}
