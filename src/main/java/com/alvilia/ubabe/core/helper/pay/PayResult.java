/*
 * Event carrying a payment's channel and its SUCCESS or FAIL status. code defaults to "0" for the
 * two-argument constructor; the field initializer runs before the three-argument constructor's
 * body, which then overwrites it.
 */
package com.alvilia.ubabe.core.helper.pay;

/**
 * 支付结果
 */
public class PayResult {
    public PayChannel channel;
    public PayStatus status;

    public PayResult(PayChannel channel,PayStatus status){
        this.status = status;
        this.channel = channel;
    }

    public PayResult(PayChannel channel,PayStatus status,String code){
        this.status = status;
        this.channel = channel;
        this.code = code;
    }

    public String code = "0";

    public enum PayStatus{
        SUCCESS,FAIL
    }

    public enum PayChannel{
        ALI_PAY,WECHAT_PAY,HUAWEI_PAY,ZERO_PAY
    }
}
