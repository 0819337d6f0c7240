/*
 * Login response mapped by fastjson, holding the authorization token and the user profile.
 */
package com.alvilia.ubabe.core.helper.login;

import com.alibaba.fastjson.annotation.JSONField;

public class LoginResult {

    @JSONField(name = "authorization")
    public String authorization;
    @JSONField(name = "user_info")
    public UserInfo userInfo;


}
