/*
 * Builds the common parameters added to a request through the ParamsInterceptor callback onParams.
 * App version is read once in the static initializer. Channel and channel detail are loaded lazily
 * on first access and cached in static fields. The ROM type is computed on first use and cached in
 * each instance.
 */
package com.alvilia.ubabe.core;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.Map;

import com.alvilia.ubabe.core.helper.DisplayUtils;
import com.alvilia.ubabe.core.helper.channel.ChannelInfoReader;
import com.alvilia.ubabe.core.helper.login.UserSession;
import device.id.util.DeviceIdUtils;
import platform.http.ParamsInterceptor;
import platform.push.util.SystemUtiles;

// 为请求添加公共参数
public class CommonParams implements ParamsInterceptor {

    public static String getProductCode() {
        return "zzm";
    }

    private static String appVersion;
    static String channel;
    static String channelDetail;

    static {
        // Runs when the class loads, so App.getInstance() must already return the application by
        // then; if the lookup fails, appVersion stays null.
        Application application = App.getInstance();
        PackageManager packageManager = application.getPackageManager();
        try {
            appVersion = packageManager.getPackageInfo(application.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Starting empty makes the first getChannel call trigger loadChannelInfo.
        channel = "";
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static String getChannel() {
        // After any load, channel is non-empty (the fallback is "00"), so this reloads only before
        // the first load.
        if (TextUtils.isEmpty(channel)) {
            loadChannelInfo();
        }
        return channel;
    }

    public static String getFullChannel() {
        // The fallback sets channelDetail to "" rather than null, so this also loads at most once.
        // For example, detail "abc" gives "zzmabc".
        if (channelDetail == null) {
            loadChannelInfo();
        }
        return getProductCode() + channelDetail;
    }

    private String romType = "";

    private String getRomType() {
        // Codes are 1 for MIUI, 2 for EMUI, 3 for Flyme and 4 for any other ROM.
        if (TextUtils.isEmpty(romType)) {
            if (SystemUtiles.isMIUI()) {
                romType = "1";
            } else if (SystemUtiles.isEMUI()) {
                romType = "2";
            } else if (SystemUtiles.isFLYME()) {
                romType = "3";
            } else {
                romType = "4";
            }
        }
        return romType;
    }

    private static void loadChannelInfo() {
        try {
            String channelInfo = ChannelInfoReader.getChannel(App.getInstance(), "99/");

            // Splits at the first slash, so "12/ab" gives channel "12" and detail "ab".
            int channelDetailIndex = channelInfo.indexOf('/');
            if (channelDetailIndex == -1) {
                throw new IOException("channel info error : " + channelInfo);
            }
            channel = channelInfo.substring(0, channelDetailIndex);
            channelDetail = channelInfo.substring(channelDetailIndex + 1);

            // A value with an empty part, such as "99/", is rejected and falls back too.
            if (TextUtils.isEmpty(channel) || TextUtils.isEmpty(channelDetail)) {
                throw new IOException("channel info error : " + channelInfo);
            }

        } catch (IOException e) {
            // Only IOException is caught here; other exceptions propagate to the caller.
            channel = "00";
            channelDetail = "";
        }
    }

    @Override
    public void onParams(@NonNull Map<String, String> map) {
        // Each put overwrites any value the map already holds under that key. The net value is
        // always empty and the timestamp is in milliseconds.
        map.put("rom_type", getRomType());
        map.put("height", DisplayUtils.getScreenHeight(App.getInstance()) + "");
        map.put("width", DisplayUtils.getScreenWidth(App.getInstance()) + "");
        map.put("os", "android");
        map.put("ov", Integer.toString(Build.VERSION.SDK_INT));
        map.put("mb", Build.MANUFACTURER + "-" + Build.MODEL);
        map.put("sv", CommonParams.getAppVersion());
        map.put("net", "");
        map.put("cuid", DeviceIdUtils.getDeviceId(App.getInstance()));
        map.put("user_id", UserSession.getInstance().getUserId());
        map.put("channel", CommonParams.getChannel());
        map.put("timestamp", System.currentTimeMillis() + "");
        map.put("token", UserSession.getInstance().getToken());
    }
}
