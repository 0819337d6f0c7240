/*
 * A centered tips dialog built on the app's BaseDialog. Callers store a title, content and up to
 * two buttons through the setters, and initView binds those fields to the layout's views. A view
 * whose text is empty or null is hidden, so a button appears only when its text was set. initView
 * reads the fields when it runs, so values set after that never reach the views.
 */
package com.alvilia.ubabe.core.helper.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.daka.daka.BaseDialog;

public class TipsDialog extends BaseDialog {

    private String title;
    private String content;
    private View.OnClickListener okListener, cancelListener;
    private String okText, cancelText;

    public TipsDialog(@NonNull Context context) {
        // The context and the centered dialog style are handed to BaseDialog.
        super(context, R.style.Theme_Dialog_Center);
    }

    @Override
    protected void initView() {
        TextView titleView = (TextView) findViewById(R.id.title);
        TextView contentView = (TextView) findViewById(R.id.content);
        TextView cancelView = (TextView) findViewById(R.id.cancelBtn);
        TextView okView = (TextView) findViewById(R.id.okBtn);

        // The close button dismisses without calling either listener.
        findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // An empty title is hidden with INVISIBLE, so its space in the layout is kept. Empty
        // content and empty buttons use GONE and collapse.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.INVISIBLE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        if (TextUtils.isEmpty(content)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(content);
        }
        if (TextUtils.isEmpty(cancelText)) {
            cancelView.setVisibility(View.GONE);
        } else {
            cancelView.setVisibility(View.VISIBLE);
            cancelView.setText(cancelText);
            // The caller's listener runs first and the dialog is dismissed afterwards. With a null
            // listener the button only dismisses.
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelListener != null) {
                        cancelListener.onClick(v);
                    }
                    dismiss();
                }
            });
        }

        if (TextUtils.isEmpty(okText)) {
            okView.setVisibility(View.GONE);
        } else {
            okView.setVisibility(View.VISIBLE);
            okView.setText(okText);
            // The click order matches the cancel button: the listener runs, then the dialog is
            // dismissed.
            okView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (okListener != null) {
                        okListener.onClick(v);
                    }
                    dismiss();
                }
            });
        }
    }

    /**
     * Only stores the values. An empty or null string hides the matching view once initView runs.
     */
    public void setTitleAndContent(String title, String content) {
        this.title = title;
        this.content = content;
    }

    /**
     * Null or empty text hides the OK button, and in that case its listener is never attached.
     */
    public void setOkButton(String text, View.OnClickListener listener) {
        this.okText = text;
        this.okListener = listener;
    }

    public void setCancelButton(String text, View.OnClickListener listener) {
        this.cancelText = text;
        this.cancelListener = listener;
    }

    @Override
    protected float getWidthRatio() {
        return 0.8f;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_tips_dialog;
    }

    @Override
    protected boolean isCancelableOnTouchOutside() {
        return false;
    }
}
