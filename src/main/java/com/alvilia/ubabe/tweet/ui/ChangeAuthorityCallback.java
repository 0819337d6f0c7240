/*
 * Reports the result of a visibility change to the tweet's action listener, passing the chosen
 * option and a success flag, and skips the report when no listener was given.
 */
package com.alvilia.ubabe.tweet.ui;

import com.alvilia.ubabe.core.helper.registration.AuthorityModels.AuthorityOption;
import platform.http.callback.SimpleCallback;
import platform.http.result.BaseResult;

class ChangeAuthorityCallback extends SimpleCallback {
    final AuthorityChoiceListener choiceListener;
    final AuthorityOption option;

    ChangeAuthorityCallback(AuthorityChoiceListener choiceListener, AuthorityOption option) {
        this.choiceListener = choiceListener;
        this.option = option;
    }

    @Override
    protected void onFailure(BaseResult result) {
        // The base failure handling runs first, then the listener hears false.
        super.onFailure(result);
        if (choiceListener.showDialogListener.listener != null) {
            choiceListener.showDialogListener.listener.onAuthorityChanged(choiceListener.showDialogListener.tweet.tweetId, option, false);
        }
    }

    @Override
    public void onSuccess() {
        // The listener is reached through the choice and dialog listeners that launched the
        // request.
        if (choiceListener.showDialogListener.listener != null) {
            choiceListener.showDialogListener.listener.onAuthorityChanged(choiceListener.showDialogListener.tweet.tweetId, option, true);
        }
    }
}
