/*
 * Lets callers edit request URL parameters in place before they are signed.
 */
package platform.http;

import androidx.annotation.NonNull;

import java.util.Map;

public interface ParamsInterceptor {
    void onParams(@NonNull Map<String, String> params);
}
