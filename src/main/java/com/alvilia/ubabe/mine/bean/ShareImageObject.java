package com.alvilia.ubabe.mine.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * /upload/shareImg: the uploaded picture's address and size, sent on to /share/add.
 */
public class ShareImageObject {

    @JSONField(name = "share_img_url")
    public String shareImgUrl;
    /**
     * A missing size reads as 0.
     */
    @JSONField(name = "img_width")
    public int imgWidth;
    @JSONField(name = "img_height")
    public int imgHeight;
}
