/*
 * User profile mapped from JSON by fastjson. Every string field starts empty and campNum starts at
 * 0.
 */
package com.alvilia.ubabe.core.helper.login;

import com.alibaba.fastjson.annotation.JSONField;

public class UserInfo {

    @JSONField(name = "user_id")
    public String userId = "";
    @JSONField(name = "user_name")
    public String userName = "";
    @JSONField(name = "user_img")
    public String userImg = "";
    @JSONField(name = "entry_form_schema")
    public String entryFormSchema = "";
    @JSONField(name = "soon_coupon_text")
    public String soonCouponText = "";
    @JSONField(name = "camp_num")
    public int campNum = 0;

    @Override
    public String toString() {
        // The log labels differ from the field names: userName prints as nickName and userImg as
        // avatar. The two snake_case labels match the JSON keys instead.
        return "UserInfo{" +
                "userId='" + userId + '\'' +
                ", nickName='" + userName + '\'' +
                ", avatar='" + userImg + '\'' +
                ", entry_form_schema='" + entryFormSchema + '\'' +
                ", soon_coupon_text='" + soonCouponText + '\'' +
                ", campNum=" + campNum +
                '}';
    }
}
