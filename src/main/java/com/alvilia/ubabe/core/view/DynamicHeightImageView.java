/*
 * ImageView whose measured height is its width times a ratio, capped by a maximum ratio; without a
 * positive ratio it measures as a plain ImageView.
 */
package com.alvilia.ubabe.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 高度会根据指定的比例（高/宽）来显示的 ImageView
 */
public class DynamicHeightImageView extends ImageView {

    private double heightRatio;
    /**
     * MAX_VALUE means there is no cap until setMaxHeightRatio is called.
     */
    private double maxHeightRatio = Double.MAX_VALUE;

    public DynamicHeightImageView(Context context) {
        super(context);
    }

    public DynamicHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public double getHeightRatio() {
        return heightRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.heightRatio > 0.0) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // Uses the smaller of the two ratios and truncates: width 1080, ratio 1.5 and cap 1.2
            // give 1296 pixels. Width is the spec size whatever the spec mode.
            int height = (int) (width * (heightRatio < maxHeightRatio ? heightRatio : maxHeightRatio));
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setHeightRatio(double ratio) {
        // Relayout is requested only when the ratio actually changes.
        if (ratio != this.heightRatio) {
            this.heightRatio = ratio;
            requestLayout();
        }
    }

    /**
     * Requests no layout; the new cap applies at the next measure.
     */
    public void setMaxHeightRatio(double maxHeightRatio) {
        this.maxHeightRatio = maxHeightRatio;
    }
}
