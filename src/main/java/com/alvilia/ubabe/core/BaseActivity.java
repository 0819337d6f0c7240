package com.alvilia.ubabe.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alvilia.ubabe.core.helper.dialog.DialogUtils;

/**
 * Base of the app's screens: keeps itself in ActivityStack and owns one loading dialog.
 */
public class BaseActivity extends AppCompatActivity {

    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses call super.onCreate first, so the screen is in ActivityStack before its own
        // setup runs.
        ActivityStack.push(this);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity goes, so it never outlives its window.
        hideLoading();
        ActivityStack.remove(this);
        super.onDestroy();
    }

    /**
     * Shows the (not cancellable) loading dialog; a second call while it shows does nothing.
     */
    public void showLoading() {
        // Showing a dialog on a window that is going away fails, so such calls are dropped.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        loadingDialog = DialogUtils.showLoadingDialog(this);
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Cleared even when the dialog was already hidden, so the next showLoading builds a
            // new one.
            loadingDialog = null;
        }
    }

    public void hideSoftInput() {
        View view = getCurrentFocus();
        if (view == null) {
            // With no focused view, the decor view's token still names this window.
            view = getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The status bar height in px, from the system dimen; 0 when the system has none.
     */
    public int getStatusBarHeight() {
        // The lookup is by name in the "android" package, because this dimen has no public
        // resource id.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
