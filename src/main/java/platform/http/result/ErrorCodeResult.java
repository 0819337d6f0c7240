/*
 * A result carrying a request URL, a numeric code and a message; type() reports TYPE_ERROR_CODE.
 */
package platform.http.result;

public class ErrorCodeResult extends BaseResult {

    public String url = "";
    public int code = 0;
    public String message = "";

    @Override
    public int type() {
        return TYPE_ERROR_CODE;
    }
}
