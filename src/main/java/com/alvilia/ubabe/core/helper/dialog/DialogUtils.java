/*
 * Static helpers that build Android system dialogs and show them at once. They cover a
 * non-cancelable loading spinner, alert dialogs with one or two buttons, date and time pickers,
 * and a list backed by an adapter. Each method builds its dialog from the given context. Only the
 * loading helpers return the dialog, so callers of the others never hold a reference to it. The
 * two-button variants substitute a listener that only cancels when no negative listener is passed.
 */
package com.alvilia.ubabe.core.helper.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListAdapter;

import com.alvilia.ubabe.R;

import java.util.Calendar;
import java.util.Date;

public class DialogUtils extends Activity {
    /**
     * 显示loading的对话框
     */
    public static ProgressDialog showLoadingDialog(Context context) {
        // Delegates with the shared loading string. The returned dialog is already showing and the
        // user cannot cancel it, so the caller must keep the reference and dismiss it.
        return DialogUtils.createLoadingDialog(context, R.string.common_loading);
    }

    public static void showConfirmDialog(final Context context, String title, String content, DialogInterface.OnClickListener onClickListener) {
        // Passes null as the negative listener, so showTwoButtonDialog supplies one that only
        // cancels. The caller's listener is attached to the OK button alone.
        showTwoButtonDialog(context, title, content, onClickListener, null);
    }

    /**
     * 显示loading的对话框
     */
    public static ProgressDialog createLoadingDialog(Context context, int resId) {
        // resId must name a string resource, because it is resolved through the context's
        // resources for the message.
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("");
        progressDialog.setMessage(context.getResources().getString(resId));
        // 设置progressdialog为不确定进度的旋转状态
        progressDialog.setIndeterminate(true);
        // 设置progressdialog不可以取消
        progressDialog.setCancelable(false);
        // Shown before it is returned, so the caller receives a visible dialog and becomes
        // responsible for dismissing it.
        progressDialog.show();
        return progressDialog;
    }

    /**
     * 显示自定义的alertdialog 模态对话框<br/>
     * 默认按钮 确定<br/>
     * context dialog的上下文
     */
    public static void showAlertDialog(Context context, String title,
                                       String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // The single OK button only cancels the dialog, so the caller gets no callback when it is
        // pressed.
        builder.setTitle(title).setMessage(message)
                .setPositiveButton(context.getResources().getString(R.string.common_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * 显示自定义的alertdialog 模态对话框<br/>
     * 默认按钮 确定<br/>
     * context dialog的上下文
     */
    public static void showOkDialog(Context context, String title,
                                       String message, DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Unlike showAlertDialog, the caller's okListener handles the OK click here, with the
        // label taken from the common_ok resource.
        builder.setTitle(title).setMessage(message)
                .setPositiveButton(context.getResources().getString(R.string.common_ok), okListener);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * 显示自定义的alertdialog 模态对话框<br/>
     * 默认按钮 是,不是<br/>
     * context dialog的上下文 title 对话框的标题string形式 message
     * 对话框的描述信息string形式 yesListener 是按钮的监听
     */
    public static void showTwoButtonDialog(Context context, String title,
                                           String message, DialogInterface.OnClickListener yesListener,
                                           DialogInterface.OnClickListener noListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // A null noListener is replaced by one that cancels the dialog, so the Cancel button
        // always has a handler. yesListener is passed through as given.
        DialogInterface.OnClickListener listener = noListener;

        if (listener == null) {
            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };
        }

        // Both button labels come from string resources, common_ok for the positive button and
        // common_cancel for the negative one.
        builder.setTitle(title).setMessage(message)
                .setPositiveButton(context.getResources().getString(R.string.common_ok), yesListener)
                .setNegativeButton(context.getResources().getString(R.string.common_cancel), listener);

        AlertDialog alertDialog = builder.create();

        alertDialog.show();
    }

    /**
     * 显示自定义的alertdialog 模态对话框<br/>
     * context dialog的上下文 title 对话框的标题string形式 message
     * 对话框的描述信息string形式 yesBtnText 是按钮的显示string形式 noBtnText 不是按钮的显示string形式
     * yesListener 是按钮的监听 noListener不是按钮的监听<br/>
     */
    public static void showCustomButtonDialog(Context context, String title,
                                              String message, DialogInterface.OnClickListener yesListener,
                                              DialogInterface.OnClickListener noListener, String yesBtnText,
                                              String noBtnText) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // This uses the same null fallback as showTwoButtonDialog: a missing noListener becomes a
        // handler that only cancels.
        DialogInterface.OnClickListener listener = noListener;

        if (listener == null) {
            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };
        }

        // Button labels are the caller's strings rather than resources.
        builder.setTitle(title).setMessage(message)
                .setPositiveButton(yesBtnText, yesListener)
                .setNegativeButton(noBtnText, listener);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * 显示日期选择对话框
     */
    public static void showDatePicker(Context context, DatePickerDialog.OnDateSetListener listener, Date time) {
        Calendar calendar = Calendar.getInstance();
        // A null time falls back to the current moment. Calendar.MONTH is zero-based, so a March
        // date yields month 2, which is the form DatePickerDialog expects.
        calendar.setTime(time != null ? time : new Date());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        new DatePickerDialog(context, listener, year, month, day).show();
    }


    /**
     * 显示时间选择对话框
     */
    public static void showTimePicker(Context context, TimePickerDialog.OnTimeSetListener listener) {
        Calendar calendar = Calendar.getInstance();
        // Seeds the picker with the current hour on the 0–23 scale and the current minute.
        calendar.setTime(new Date());
        showTimePicker(context, listener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    public static void showTimePicker(Context context, TimePickerDialog.OnTimeSetListener listener, int hour, int minute) {
        // The final true selects 24-hour display, matching the HOUR_OF_DAY value the overload
        // above passes in.
        new TimePickerDialog(context, listener, hour, minute, true).show();
    }

    /**
     * 弹出选择列表对话框
     */
    public static void showListDialog(Context context, ListAdapter adapter, DialogInterface.OnClickListener listener) {
        // The title is empty. The listener's which argument is the position of the tapped adapter
        // item.
        new AlertDialog.Builder(context)
                .setTitle("")
                .setAdapter(adapter, listener)
                .show();
    }

}
