/*
 * Holds one order as fastjson parses it, with JSONField mapping the snake_case keys onto the
 * fields; the fields ending in Text carry display strings ready for the UI, while status stays a
 * raw code.
 */
package com.alvilia.ubabe.lessonintro.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One order from /order/detail; status "1" is unpaid.
 */
public class OrderDetail {
    /**
     * Compare status with this constant to tell an unpaid order; status is kept as a string, so
     * compare with equals rather than ==.
     */
    public static final String STATUS_UNPAID = "1";

    public String id;
    @JSONField(name = "camp_name")
    public String campName;
    @JSONField(name = "order_num")
    public String orderNum;
    public String status;
    @JSONField(name = "status_text")
    public String statusText;
    @JSONField(name = "price_text")
    public String priceText;
    @JSONField(name = "pay_price_text")
    public String payPriceText;
    @JSONField(name = "created_at_text")
    public String createdAtText;
    @JSONField(name = "success_at_text")
    public String successAtText;
}
