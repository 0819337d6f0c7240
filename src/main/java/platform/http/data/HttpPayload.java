/*
 * Mutable response envelope with a numeric code, message text, raw data string and parsed object;
 * code defaults to 0.
 */
package platform.http.data;

/*
 * 响应信封 {code, msg, data}，value 为 data 按回调类型解析后的对象
 */
public class HttpPayload {
    public int code = 0;
    public String msg = "";
    public String data = null;
    public Object value = null;

    public HttpPayload() {
    }

    public HttpPayload(int code, String msg, String data, Object value) {
        this.code = code;
        this.msg = msg;
        this.data = data;
        this.value = value;
    }
}
