/*
 * Fastjson models for the backend configuration response, where each @JSONField name is the JSON
 * key the field is read from. Fields with an initializer keep that default when their key is
 * absent. relationList, tweet, babeQa, introText and newVersion stay null in that case, so readers
 * must check them before use.
 */
package com.alvilia.ubabe.core.helper.registration;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class AuthorityModels {

    public static class QaInfo {
        @JSONField(name = "imgs")
        public ArrayList<ImageItem> imgs = new ArrayList<>();
    }

    public static class AuthorityOption {
        @JSONField(name = "key")
        public String key = "";
        @JSONField(name = "value")
        public String value = "";
    }

    public static class TweetInfo {
        @JSONField(name = "tweet_add_info")
        public String tweetAddInfo = "";

        @JSONField(name = "tweet_authority")
        public ArrayList<AuthorityOption> tweetAuthority = new ArrayList<>();
    }

    public static class H5UrlInfo {
        @JSONField(name = "user_service_terms")
        public String userServiceTerms = "";

        @JSONField(name = "pay")
        public String pay = "";

        @JSONField(name = "about_us")
        public String aboutUs = "";

        @JSONField(name = "privacy_policy")
        public String privacyPolicy = "";

        @JSONField(name = "service_info")
        public String serviceInfo = "";
    }

    @JSONField(name = "relation_list")
    public ArrayList<String> relationList;

    @JSONField(name = "tweet")
    public TweetInfo tweet;

    @JSONField(name = "babe_qa")
    public QaInfo babeQa;

    @JSONField(name = "intro_text")
    public ArrayList<String> introText;

    /**
     * h5UrlInfo is never null even when the response lacks it, and its five URLs then stay empty
     * strings.
     */
    @JSONField(name = "h5_url_info")
    public H5UrlInfo h5UrlInfo = new H5UrlInfo();

    /**
     * Stays 0 when the key is absent, because an int has no null.
     */
    @JSONField(name = "ubabeCheck")
    public int ubabeCheck;

    @JSONField(name = "new_version")
    public String newVersion;

    /**
     * Starts as an empty string rather than null, so a missing key reads as no schema.
     */
    @JSONField(name = "force_page_schema")
    public String forcePageSchema = "";
}
