package com.alvilia.ubabe.mine.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The user's orders; OrderListItem is one row of the list.
 */
public class OrderListBean {

    public static class OrderListItem {
        @JSONField(name = "camp_name")
        public String campName;
        @JSONField(name = "order_num")
        public String orderNum;
        @JSONField(name = "success_at_text")
        public String successAtText;
        /**
         * "4" is a refunded order.
         */
        public String status;
    }
}
