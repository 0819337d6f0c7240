/*
 * Immutable holder of a channel name and the remaining string parameters. The extras map is stored
 * and returned as given, so changes to it show through the getter.
 */
package com.alvilia.ubabe.core.helper.channel;

import java.util.Map;

/**
 * 渠道信息，保存渠道要用的参数
 */
public class ChannelInfo {
    /**
     * 渠道名
     */
    private final String channel;
    /**
     * 其他参数信息
     */
    private final Map<String, String> extras;

    public ChannelInfo(String channel, Map<String, String> extras) {
        this.channel = channel;
        this.extras = extras;
    }

    public String getChannel() {
        return this.channel;
    }

    public Map<String, String> getExtras() {
        return this.extras;
    }
}
