/*
 * ViewPager subclass that adds no behaviour; both constructors, for code and for XML inflation,
 * pass straight to ViewPager.
 */
package com.alvilia.ubabe.core.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class BaseViewPager extends ViewPager {
    public BaseViewPager(Context context) {
        super(context);
    }

    public BaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
