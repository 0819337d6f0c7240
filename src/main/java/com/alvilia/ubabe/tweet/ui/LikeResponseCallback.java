/*
 * After a successful like, shows the tweet's stored count plus one and disables the button, so a
 * zanNum of 7 shows 8; failure is not overridden here.
 */
package com.alvilia.ubabe.tweet.ui;

import platform.http.callback.SimpleCallback;

class LikeResponseCallback extends SimpleCallback {
    final LikeClickListener clickListener;

    LikeResponseCallback(LikeClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onSuccess() {
        clickListener.holder.zanTextView.setText("" + (clickListener.tweet.zanNum + 1));
        clickListener.holder.zanTextView.setEnabled(false);
    }
}
