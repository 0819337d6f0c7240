/*
 * Server reply for a WeChat payment, mapped by fastjson from the listed JSON keys. PayManager
 * copies appid, mch_id, prepay_id, nonce_str, timeStamp, package and sign into a PayReq and posts
 * success_schema.
 */
package com.alvilia.ubabe.core.helper.pay;

import com.alibaba.fastjson.annotation.JSONField;

public class WechatOrder {

    @JSONField(name = "prepay_id")
    public String prepayId;

    @JSONField(name = "mch_id")
    public String mchId;

    @JSONField(name = "nonce_str")
    public String nonceStr;

    @JSONField(name = "return_msg")
    public String returnMsg;

    @JSONField(name = "result_code")
    public String resultCode;

    @JSONField(name = "appid")
    public String appId;

    @JSONField(name = "code_url")
    public String codeUrl;

    @JSONField(name = "out_trade_no")
    public String outTradeNo;

    @JSONField(name = "trade_type")
    public String tradeType;

    @JSONField(name = "sign")
    public String sign;

    @JSONField(name = "timeStamp")
    public String timeStamp;

    /**
     * Named packageValue because package is a reserved word in Java.
     */
    @JSONField(name = "package")
    public String packageValue;

    @JSONField(name = "success_schema")
    public String successSchema;
}
