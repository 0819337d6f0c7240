package platform.http;

import platform.http.callback.InterceptorHook;

/**
 * http 全局配置
 */
public class HttpConfig {
    /**
     * 调试状态 true，生产环境 false
     */
    public static boolean debug = false;

    /**
     * 全局拦截器
     */
    public static InterceptorHook interceptor = null;
}
