package platform.http;

import androidx.annotation.h0;

import java.util.Map;

public interface ParamsInterceptor {
    void onParams(@h0 Map<String, String> params);
}
