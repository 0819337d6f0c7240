package com.alvilia.ubabe.lessonintro.bean;

import java.io.Serializable;

/**
 * A usable coupon offered when buying a camp; passed to CouponChooseActivity as a serializable
 * list.
 */
public class Coupon implements Serializable {
    public String id;
    /**
     * "1" is a coupon of which only one may be chosen.
     */
    public String type;
    public String name;
    public String money;
    /**
     * True once chosen. The coupon is Serializable, so this travels with the list between screens.
     */
    public boolean checked;
}
