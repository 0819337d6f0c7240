package com.alvilia.ubabe.core;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import platform.http.Http;
import platform.http.callback.ResultCallback;

/**
 * A request to one API path; the base address comes from AppConfig.getApiUrl(). The parameter maps
 * are copied, so the caller's map is not changed by the common params and the sign.
 */
public class ApiRequest {

    private final String path;

    public ApiRequest(String path) {
        this.path = path;
    }

    public String getUrl() {
        return AppConfig.getApiUrl() + path;
    }

    public void get(Map<String, String> params, ResultCallback callback) {
        Http.get(getUrl(), copy(params), callback);
    }

    public void post(Map<String, String> params, ResultCallback callback) {
        Http.post(getUrl(), copy(params), callback);
    }

    public void upload(Map<String, String> params, Map<String, File> files, ResultCallback callback) {
        // A null files map becomes an empty one, so Http.upload never gets null files.
        Http.upload(getUrl(), copy(params), files == null ? new HashMap<String, File>() : files, callback);
    }

    private static Map<String, String> copy(Map<String, String> params) {
        // A null map gives a fresh empty map.
        return params == null ? new HashMap<String, String>() : new HashMap<>(params);
    }
}
