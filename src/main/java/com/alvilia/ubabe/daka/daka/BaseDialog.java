package com.alvilia.ubabe.daka.daka;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

/**
 * Dialog base: sets the subclass layout, sizes the window to a share of the screen width, applies
 * the outside-touch rule, then lets the subclass bind its views.
 */
public abstract class BaseDialog extends Dialog {

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Truncated to int, e.g. a 1080 px wide screen at 0.8 gives 864 px. The height follows
            // the content.
            params.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * getWidthRatio());
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        setCanceledOnTouchOutside(isCancelableOnTouchOutside());
        // Runs last, after setContentView, so subclasses can find the layout's views.
        initView();
    }

    protected abstract void initView();

    /**
     * Share of the screen width the dialog takes, e.g. 0.8f.
     */
    protected abstract float getWidthRatio();

    protected abstract int getLayoutId();

    protected abstract boolean isCancelableOnTouchOutside();
}
