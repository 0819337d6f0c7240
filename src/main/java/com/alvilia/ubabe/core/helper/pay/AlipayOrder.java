/*
 * Holds the pre-signed Alipay order the server returns, with fastjson mapping each snake_case key
 * onto a field. PayManager URL-encodes nine of these fields into the order string for the Alipay
 * SDK and posts successSchema on its own.
 */
package com.alvilia.ubabe.core.helper.pay;

import com.alibaba.fastjson.annotation.JSONField;

public class AlipayOrder {
    /**
     * sign 签名参数
     */
    @JSONField(name = "sign")
    public String sign = "";
    /**
     * 业务参数
     */
    @JSONField(name = "biz_content")
    public String bizContent = "";
    /**
     * 时间戳
     */
    @JSONField(name = "timestamp")
    public String timestamp = "";
    /**
     * 签名类型
     */
    @JSONField(name = "sign_type")
    public String signType = "";
    /**
     * 支付回调接口
     */
    @JSONField(name = "notify_url")
    public String notifyUrl = "";
    /**
     * 字符编译格式
     */
    @JSONField(name = "charset")
    public String charset = "";
    /**
     * 支付接口名称
     */
    @JSONField(name = "method")
    public String method = "";
    /**
     *app_id商户appid
     */
    @JSONField(name = "app_id")
    public String appId = "";
    /**
     * 支付版本
     */
    @JSONField(name = "version")
    public String version = "";

    /**
     * Not part of the Alipay order string; it is posted in a PayEvent before payment starts, and
     * unlike the other fields it has no empty default.
     */
    @JSONField(name = "success_schema")
    public String successSchema;
}
