/*
 * Fastjson model for the user info reply, pairing the user and babe objects, either of which stays
 * null if its key is absent.
 */
package com.alvilia.ubabe.core.helper.registration;

import com.alibaba.fastjson.annotation.JSONField;
import com.alvilia.ubabe.core.helper.login.BabeInfo;
import com.alvilia.ubabe.core.helper.login.UserInfo;

public class UserInfoResponse {
    @JSONField(name = "user")
    public UserInfo user;

    @JSONField(name = "babe")
    public BabeInfo babe;
}
