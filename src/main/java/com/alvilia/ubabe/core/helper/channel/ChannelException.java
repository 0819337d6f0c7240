/*
 * Checked exception for failures while reading channel data, which ApkPayloadReader catches and
 * turns into a null result.
 */
package com.alvilia.ubabe.core.helper.channel;

/**
 * 渠道读取的异常类
 */
public class ChannelException extends Exception {
    private static final long serialVersionUID = 1L;

    public ChannelException(String message) {
        super(message);
    }

    public ChannelException(String message, Throwable cause) {
        super(message, cause);
    }
}
