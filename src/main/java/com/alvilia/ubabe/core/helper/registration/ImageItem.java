/*
 * Fastjson model for one image: its URL plus width and height, which are 0 when absent.
 */
package com.alvilia.ubabe.core.helper.registration;

import com.alibaba.fastjson.annotation.JSONField;

public class ImageItem {
    @JSONField(name = "url")
    public String url;
    @JSONField(name = "width")
    public int width;
    @JSONField(name = "height")
    public int height;

}
