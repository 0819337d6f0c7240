package com.alvilia.ubabe.startup;

import android.app.Activity;
import android.text.TextUtils;

import com.alvilia.ubabe.core.helper.PrefsHelper;
import com.alvilia.ubabe.core.helper.dialog.TipsDialog;
import com.alvilia.ubabe.core.helper.registration.AuthorityManager;

/**
 * The start-up dialog, shown by HomeActivity on its first resume once the privacy notice is
 * accepted. It shows the tip that the server's config holds (AuthorityManager.tip, its intro_text)
 * once; with no tip there is nothing to show.
 */
public class StartupDialogHelper {

    private static final String SHOWN_KEY = "startup_dialog_shown";

    /**
     * Only static use.
     */
    private StartupDialogHelper() {
    }

    public static void show(Activity activity) {
        String tip = AuthorityManager.getInstance().tip;
        // Nothing is shown, and the flag is left unset, while there is no tip. So a tip that
        // arrives later can still be shown once.
        if (TextUtils.isEmpty(tip) || PrefsHelper.getBoolean(SHOWN_KEY, false)) {
            return;
        }
        // The flag is saved before the dialog opens, so the tip is never shown again even if the
        // dialog is never closed.
        PrefsHelper.putBoolean(SHOWN_KEY, true);
        TipsDialog dialog = new TipsDialog(activity);
        dialog.setTitleAndContent(AuthorityManager.getInstance().title, tip);
        dialog.setOkButton("知道了", null);
        dialog.show();
    }
}
