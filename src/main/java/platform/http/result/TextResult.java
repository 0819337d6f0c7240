/*
 * A result carrying response text plus a code and a message; type() reports TYPE_TEXT.
 */
package platform.http.result;

public class TextResult extends BaseResult {

    public String text = "";
    public int code = 0;
    public String message = "";

    @Override
    public int type() {
        return TYPE_TEXT;
    }
}
