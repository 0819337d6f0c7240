/*
 * Negative button of the delete confirmation; it sends nothing and notifies no listener, so
 * declining leaves the tweet untouched.
 */
package com.alvilia.ubabe.tweet.ui;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {
    final AuthorityChoiceListener choiceListener;

    DeleteCancelListener(AuthorityChoiceListener choiceListener) {
        this.choiceListener = choiceListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
