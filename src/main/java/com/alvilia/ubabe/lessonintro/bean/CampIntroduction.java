package com.alvilia.ubabe.lessonintro.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

/**
 * A camp's introduction from /camp/detail: its price, the price after the chosen coupons and the
 * user's usable coupons (checked = chosen).
 */
public class CampIntroduction {
    @JSONField(name = "camp_id")
    public String campId;
    public String name;
    public String intro;
    /**
     * The camp's open stage; when set, the order is placed for it.
     */
    public String stage;
    @JSONField(name = "price_text")
    public String priceText;
    @JSONField(name = "pay_price_text")
    public String payPriceText;
    @JSONField(name = "coupon_text")
    public String couponText;
    /**
     * Starts empty, so a response without coupons leaves an empty list and not null.
     */
    public ArrayList<Coupon> coupons = new ArrayList<>();
}
