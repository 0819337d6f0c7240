/*
 * Holds the temporary upload credentials and upload target read from JSON. fastjson maps the
 * capitalised keys AccessKeyId, AccessKeySecret, SecurityToken and Expiration onto camelCase
 * fields. bucket, endpoint and dir map by their own names. Every value, including expiration,
 * stays a plain string.
 */
package com.alvilia.ubabe.lessondetail;

import com.alibaba.fastjson.annotation.JSONField;

public class OssCredentials {

    @JSONField(name = "AccessKeyId")
    public String accessKeyId;

    @JSONField(name = "AccessKeySecret")
    public String accessKeySecret;

    @JSONField(name = "SecurityToken")
    public String securityToken;

    @JSONField(name = "Expiration")
    public String expiration;

    @JSONField(name = "bucket")
    public String bucket;

    @JSONField(name = "endpoint")
    public String endpoint;

    @JSONField(name = "dir")
    public String dir;

}
