package com.alvilia.ubabe.startup;

import android.app.Activity;
import android.text.TextUtils;

import com.alvilia.ubabe.core.helper.dialog.TipsDialog;
import com.alvilia.ubabe.core.helper.registration.AuthorityManager;

/**
 * The start-up dialog, shown by HomeActivity on its first resume once the privacy notice is
 * accepted. It shows the tip that the server's config holds (AuthorityManager.tip); with no tip
 * there is nothing to show.
 */
public class StartupDialogHelper {

    private StartupDialogHelper() {
    }

    public static void show(Activity activity) {
        String tip = AuthorityManager.getInstance().tip;
        if (TextUtils.isEmpty(tip)) {
            return;
        }
        TipsDialog dialog = new TipsDialog(activity);
        dialog.setTitleAndContent(AuthorityManager.getInstance().title, tip);
        dialog.setOkButton("知道了", null);
        dialog.show();
    }
}
