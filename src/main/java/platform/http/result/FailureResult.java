/*
 * A result holding a URL, a body string and an exception; type() reports TYPE_FAILURE.
 */
package platform.http.result;

public class FailureResult extends BaseResult {

    public String url = "";
    public String body = "";
    public Exception exception = null;

    @Override
    public int type() {
        return TYPE_FAILURE;
    }
}
