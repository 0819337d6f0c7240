/*
 * Handles a pick in the owner's single-choice menu: an option index posts the new visibility to
 * the server, and the last index opens a delete confirmation. Shared state is read back from the
 * ShowAuthorityDialogListener that created it.
 */
package com.alvilia.ubabe.tweet.ui;

import android.content.DialogInterface;

import com.alvilia.ubabe.core.ApiRequest;
import com.alvilia.ubabe.core.helper.registration.AuthorityManager;
import com.alvilia.ubabe.core.helper.registration.AuthorityModels.AuthorityOption;
import com.alvilia.ubabe.core.helper.dialog.DialogUtils;

import java.util.HashMap;
import java.util.Map;

class AuthorityChoiceListener implements DialogInterface.OnClickListener {
    final ShowAuthorityDialogListener showDialogListener;

    AuthorityChoiceListener(ShowAuthorityDialogListener showDialogListener) {
        this.showDialogListener = showDialogListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With three options choices has length 4, so which 0 to 2 select an option and 3 asks to
        // delete.
        if (which < showDialogListener.choices.length - 1) {
            final AuthorityOption option = AuthorityManager.getInstance().authorityOptions.get(which);
            if (showDialogListener.listener != null) {
                // The listener is told tweet.tweetId, while the request sends the id given to
                // bindData.
                showDialogListener.listener.onAuthorityChanging(showDialogListener.tweet.tweetId, option);
            }

            Map<String, String> params = new HashMap<>();
            params.put("tweet_id", showDialogListener.tweetId);
            params.put("authority", option.value);
            ApiRequest request = new ApiRequest("/tweet/changeAuthority");
            request.post(params, new ChangeAuthorityCallback(this, option));
        } else {
            DialogUtils.showTwoButtonDialog(showDialogListener.holder.activity,
                    "",
                    "确认要删除么？",
                    new DeleteConfirmListener(this),
                    new DeleteCancelListener(this));
        }
        // A single-choice list does not close on selection, so it is closed here.
        dialog.dismiss();
    }
}
