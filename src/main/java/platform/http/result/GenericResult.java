/*
 * A result whose type() returns whatever resultType the creator stores, which defaults to 0
 * (TYPE_EMPTY), along with a URL, a message and a payload.
 */
package platform.http.result;

import platform.http.data.HttpPayload;

public class GenericResult implements Result {
    public int resultType = 0;
    public String url = "";
    public String message = "";
    public HttpPayload payload = null;

    @Override
    public int type() {
        return resultType;
    }
}
