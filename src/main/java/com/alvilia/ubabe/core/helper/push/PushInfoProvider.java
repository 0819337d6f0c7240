package com.alvilia.ubabe.core.helper.push;

import android.net.Uri;

import com.alvilia.ubabe.core.AppConfig;
import com.alvilia.ubabe.core.CommonParams;

import java.util.HashMap;

import platform.push.InfoProvider;

/**
 * The app's side of SvenPush.registerApp: the long-link address is looked up on the API server
 * (AppConfig's address) at {@link #PATH}, with the same common params as every API request.
 */
public class PushInfoProvider implements InfoProvider.IInfoProviderInterface {

    public static final String PATH = "/push/long_link";

    @Override
    public HashMap<String, String> getCommonInfo() {
        HashMap<String, String> map = new HashMap<>();
        // Filled by the same CommonParams as the API sign interceptor, so the long-link lookup
        // carries the same user, token, device and channel.
        new CommonParams().onParams(map);
        return map;
    }

    @Override
    public String getScheme() {
        return Uri.parse(AppConfig.getApiUrl()).getScheme();
    }

    @Override
    public String getHost() {
        return Uri.parse(AppConfig.getApiUrl()).getHost();
    }

    @Override
    public int getPort() {
        Uri uri = Uri.parse(AppConfig.getApiUrl());
        return uri.getPort() > 0 ? uri.getPort() : "https".equals(uri.getScheme()) ? 443 : 80;
    }

    @Override
    public String getPath() {
        return PATH;
    }
}
