package com.alvilia.ubabe.mine.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The delivery address of /userinfo/useraddress, under the same names that /userinfo/modifyaddress
 * takes.
 */
public class ReceiverAddress {

    /**
     * These names are the keys both read from /userinfo/useraddress and sent to
     * /userinfo/modifyaddress. Renaming one affects both calls.
     */
    @JSONField(name = "receiver_name")
    public String receiverName;
    @JSONField(name = "receiver_phone")
    public String receiverPhone;
    @JSONField(name = "receiver_area")
    public String receiverArea;
    @JSONField(name = "receiver_detail_area")
    public String receiverDetailArea;
}
