/*
 * Contract for receiving a failed response's code, message and raw data.
 */
package platform.http.callback;

/*
 * 全局拦截器：响应码非0时先交给它处理，返回true表示已处理，不再回调onError
 */
public interface InterceptorHook {

    boolean intercept(int code, String msg, String data);
}
