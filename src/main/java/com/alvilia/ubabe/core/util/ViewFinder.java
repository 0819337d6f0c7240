/*
 * Chained helper that keeps one current view from the activity. findView selects it, and the calls
 * that follow style or size that view, skipping quietly when it is null or of the wrong type. It
 * also converts between px and dp with the display metrics of a given context.
 */
package com.alvilia.ubabe.core.util;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewFinder {

    private Activity activity;
    private Context context;
    private View view;


    public ViewFinder(Activity activity) {
        this.context = activity;
        this.activity = activity;
    }

    /**
     * An id not found in the activity's layout sets view to null, so calls until the next findView
     * do nothing.
     */
    public ViewFinder findView(int id) {
        this.view = activity.findViewById(id);
        return this;
    }

    public ViewFinder setImageResource(int id) {
        // instanceof also rejects a null view.
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(id);
        }
        return this;
    }

    public ViewFinder show() {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public ViewFinder hide() {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        return this;
    }

    public ViewFinder invisible() {
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
        return this;
    }

    public ViewFinder setVisibility(int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
        return this;
    }

    public ViewFinder setOnClickListener(View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * 根据手机的分辨率 从 px(像素) 的单位 转成为 dp
     */
    public float px2dp(Context context, float pxValue) {
        // densityDpi / 160 gives the scale: at 480 dpi the scale is 3, so 90 px becomes 30 dp.
        float scale = context.getResources().getDisplayMetrics().densityDpi / 160f;
        return pxValue / scale;
    }

    public ViewFinder setText(CharSequence text) {
        if (view != null && view instanceof TextView) {
            ((TextView) view).setText(text);
        }
        return this;
    }

    //dp 转  px
    public int dp2px(Context context, float dpValue) {
        // The cast truncates: 1.5 dp at scale 3 is 4.5 px and returns 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    private void setSize(boolean setWidth, int value, boolean isDp) {
        if (view != null) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // Only positive values are converted, so MATCH_PARENT (-1), WRAP_CONTENT (-2) and 0
            // are set as given.
            if (value > 0 && isDp)
                value = dp2px(context, value);
            if (setWidth)
                lp.width = value;
            else
                lp.height = value;
            view.setLayoutParams(lp);
        }
    }


    public void setHeight(int value, boolean isDp) {
        // value is in dp when isDp is true, otherwise in px.
        setSize(false, value, isDp);
    }
}
