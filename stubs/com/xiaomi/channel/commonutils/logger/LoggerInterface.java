// A small stand-in for Xiaomi MiPush's LoggerInterface (com.xiaomi.channel.commonutils.logger), not
// the vendor's code: the log bridge an app hands to the SDK, with the methods the app implements.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {

    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}
