package com.alvilia.ubabe.lessonintro.event;

import com.alvilia.ubabe.lessonintro.bean.Coupon;

import java.util.HashMap;

/**
 * The coupons chosen in CouponChooseActivity, keyed by coupon id.
 */
public class CouponCheckedEvent {
    /**
     * Keyed by coupon id, so a coupon appears at most once.
     */
    public final HashMap<String, Coupon> checkedMap;

    public CouponCheckedEvent(HashMap<String, Coupon> checkedMap) {
        this.checkedMap = checkedMap;
    }
}
