/*
 * A result with no content: type() always reports TYPE_EMPTY, and data starts as null.
 */
package platform.http.result;

public class EmptyResult implements Result {

    public Object data = null;

    @Override
    public int type() {
        return TYPE_EMPTY;
    }
}
