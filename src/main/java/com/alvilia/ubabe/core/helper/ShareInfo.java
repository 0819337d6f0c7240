/*
 * Share details, each field mapped by fastjson to a JSON key of the same name and defaulting to an
 * empty string.
 */
package com.alvilia.ubabe.core.helper;

import com.alibaba.fastjson.annotation.JSONField;

public class ShareInfo {
    @JSONField(name = "icon")
    public String icon = "";

    @JSONField(name = "title")
    public String title = "";

    @JSONField(name = "desc")
    public String desc = "";

    @JSONField(name = "url")
    public String url = "";
}
