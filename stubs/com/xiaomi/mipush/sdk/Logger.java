// A small stand-in for Xiaomi MiPush's Logger (com.xiaomi.mipush.sdk), not the vendor's code: it
// keeps the log bridge the app installs; the stand-in SDK writes no logs.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {

    private static LoggerInterface logger;

    public static void setLogger(Context context, LoggerInterface newLogger) {
        logger = newLogger;
    }
}
