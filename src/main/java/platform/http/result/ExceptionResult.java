/*
 * A result pairing a request URL with an exception; type() reports TYPE_EXCEPTION.
 */
package platform.http.result;

public class ExceptionResult extends BaseResult {

    public String url = "";
    public Exception exception = null;

    @Override
    public int type() {
        return TYPE_EXCEPTION;
    }
}
