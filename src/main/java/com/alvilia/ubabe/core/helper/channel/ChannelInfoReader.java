/*
 * Turns the channel payload of an APK into values. readPayload fetches the string stored under one
 * fixed payload id, readExtras parses it as a JSON object into a string map, and readChannelInfo
 * splits the "channel" key off from the rest. getChannel applies this chain to the running app's
 * own package file and falls back to the caller's name when nothing is found.
 */
package com.alvilia.ubabe.core.helper.channel;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChannelInfoReader {
    public static final String CHANNEL_KEY = "channel";

    private ChannelInfoReader() {
    }


    public static String getChannel(Context context, String channelName) {
        String channel = channelName;
        File apk = new File(context.getPackageCodePath());
        ChannelInfo info = readChannelInfo(apk);
        // If a payload exists but has no "channel" key, info.getChannel() is null, and that null
        // replaces the fallback name.
        if (info != null) {
            channel = info.getChannel();
        }
        return channel;
    }


    public static Map<String, String> readExtras(File apkFile) {
        try {
            String extras = readPayload(apkFile);
            if (extras == null) {
                return null;
            } else {
                // Malformed JSON, or a value that getString rejects, throws JSONException, which
                // returns null just like a missing payload.
                JSONObject json = new JSONObject(extras);
                Iterator<?> it = json.keys();
                Map<String, String> map = new HashMap<>();
                String key;
                while (it.hasNext()) {
                    key = it.next().toString();
                    map.put(key, json.getString(key));
                }
                return map;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 获取渠道 payload
     *
     * @param apkFile apk file
     * @return payload 字串
     */
    public static String readPayload(File apkFile) {
        return ApkPayloadReader.readPayloadString(apkFile, 0x71777777);
    }


    public static ChannelInfo readChannelInfo(File apkFile) {
        Map<String, String> extras = readExtras(apkFile);
        if (extras == null) {
            return null;
        } else {
            String channel = extras.get(CHANNEL_KEY);
            // After removal, extras hold only the keys other than channel.
            extras.remove(CHANNEL_KEY);
            return new ChannelInfo(channel, extras);
        }
    }

}
