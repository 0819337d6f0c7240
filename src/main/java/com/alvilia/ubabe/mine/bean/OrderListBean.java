package com.alvilia.ubabe.mine.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the user's orders from /order/list; OrderListItem is one row of the list.
 */
public class OrderListBean {

    /**
     * Starts empty, so a missing rows key adds nothing to the list.
     */
    public List<OrderListItem> rows = new ArrayList<>();

    public static class OrderListItem {
        /**
         * Opens the order (ubabe://orderDetail?id=) and is the paging cursor (last_id).
         */
        public String id;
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
