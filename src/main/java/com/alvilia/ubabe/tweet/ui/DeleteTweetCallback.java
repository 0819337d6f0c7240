/*
 * Reports the delete result to the tweet's action listener as false on failure and true on
 * success, reaching it through the confirm, choice and dialog listeners that launched the request;
 * with no listener the result is dropped.
 */
package com.alvilia.ubabe.tweet.ui;

import platform.http.callback.SimpleCallback;
import platform.http.result.BaseResult;

class DeleteTweetCallback extends SimpleCallback {
    final DeleteConfirmListener deleteConfirmListener;

    DeleteTweetCallback(DeleteConfirmListener deleteConfirmListener) {
        this.deleteConfirmListener = deleteConfirmListener;
    }

    @Override
    public void onFailure(BaseResult result) {
        // Base failure handling runs before the listener is told.
        super.onFailure(result);
        if (deleteConfirmListener.choiceListener.showDialogListener.listener != null) {
            deleteConfirmListener.choiceListener.showDialogListener.listener.onTweetDeleted(deleteConfirmListener.choiceListener.showDialogListener.tweet.tweetId, false);
        }
    }

    @Override
    public void onSuccess() {
        if (deleteConfirmListener.choiceListener.showDialogListener.listener != null) {
            deleteConfirmListener.choiceListener.showDialogListener.listener.onTweetDeleted(deleteConfirmListener.choiceListener.showDialogListener.tweet.tweetId, true);
        }
    }
}
