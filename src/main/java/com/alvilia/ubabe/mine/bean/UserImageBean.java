package com.alvilia.ubabe.mine.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * /upload/userImg: the uploaded avatar's address, saved with the profile as user_img.
 */
public class UserImageBean {

    /**
     * Read under user_img_url but saved under user_img; the two keys differ.
     */
    @JSONField(name = "user_img_url")
    public String userImgUrl;
}
