package com.alvilia.ubabe.mine.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of /coupon/my or /coupon/history; an empty rows list means there is nothing (more) to
 * show.
 */
public class CouponListBean {

    /**
     * Starts empty, so a reply without rows reads as an empty page rather than null.
     */
    public List<CouponItem> rows = new ArrayList<>();

    public static class CouponItem {
        /**
         * The paging cursor: the last loaded item's id is sent back as last_id.
         */
        public String id;
        public String name;
        /**
         * Up to two lines of conditions shown under the name.
         */
        @JSONField(name = "info_text")
        public List<String> infoText;
        @JSONField(name = "expire_text")
        public String expireText;
        @JSONField(name = "money_text")
        public String moneyText;
        /**
         * Used, expired and the like; shown on the disabled button of a history item.
         */
        @JSONField(name = "status_text")
        public String statusText;
    }
}
