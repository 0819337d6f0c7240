/*
 * Opens the owner's single-choice menu when the more button is tapped, preselecting checkedIndex.
 * Its fields hold what bindData captured, and AuthorityChoiceListener and the request callbacks
 * read them back to send requests and notify the action listener.
 */
package com.alvilia.ubabe.tweet.ui;

import android.app.AlertDialog;
import android.view.View;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.tweet.TweetDetail.TweetInfo;

class ShowAuthorityDialogListener implements View.OnClickListener {
    final DakaItemHolder holder;
    final String[] choices;
    final int checkedIndex;
    final DakaItemHolder.TweetActionListener listener;
    final TweetInfo tweet;
    final String tweetId;

    ShowAuthorityDialogListener(DakaItemHolder holder, String[] choices, int checkedIndex, DakaItemHolder.TweetActionListener listener, TweetInfo tweet, String tweetId) {
        this.holder = holder;
        this.choices = choices;
        this.checkedIndex = checkedIndex;
        this.listener = listener;
        this.tweet = tweet;
        this.tweetId = tweetId;
    }

    @Override
    public void onClick(View v) {
        // A new dialog is built on each tap from the stored choices.
        new AlertDialog.Builder(holder.activity, R.style.single_choices_dialog)
                .setSingleChoiceItems(choices, checkedIndex, new AuthorityChoiceListener(this))
                .show();
    }
}
