/*
 * Turns an OkHttp response into a Result in parse, then dispatches that Result in onResult. parse
 * maps an unreadable body, a non-2xx status or a bad envelope to failure results, and for code 0
 * converts data into the subclass's type argument. onResult passes code 0 to onSuccess, other
 * codes to the global interceptor and then onError, and any other BaseResult to onFailure, with
 * onFinish called afterwards in every case. Unless overridden, onError passes to onFailure, which
 * only logs.
 */
package platform.http.callback;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;
import platform.http.HttpConfig;
import platform.http.data.HttpPayload;
import platform.http.result.BaseResult;
import platform.http.result.ErrorCodeResult;
import platform.http.result.ExceptionResult;
import platform.http.result.FailureResult;
import platform.http.result.GenericResult;
import platform.http.result.Result;

/*
 * JSON 回调：响应信封 {code, msg, data}，code 为 0 时把 data 解析为 T 交给 onSuccess，
 * 否则先交给 HttpConfig.interceptor，未处理时回调 onError；最后总是回调 onFinish
 */
public abstract class HttpCallback<T> implements ResultCallback {

    private static final String TAG = "HttpCallback";

    @Override
    public void onStart() {
    }

    public abstract void onSuccess(T data);

    /*
     * 服务端返回非0响应码
     */
    protected void onError(ErrorCodeResult result) {
        onFailure(result);
    }

    /*
     * 请求失败：网络异常、HTTP错误、解析失败或服务端错误码
     */
    protected void onFailure(BaseResult result) {
        if (result instanceof ErrorCodeResult) {
            Log.w(TAG, ((ErrorCodeResult) result).url + " code=" + ((ErrorCodeResult) result).code + " " + ((ErrorCodeResult) result).message);
        } else {
            Log.w(TAG, "request failed: " + result.type());
        }
    }

    public void onFinish() {
    }

    @Override
    public Result parse(Call call, Response response) throws IOException {
        final String url = call.request().url().toString();
        ResponseBody body = response.body();
        final String text;
        try {
            // The body can be consumed only once, so it is read here and the same text is reused
            // for every result built below.
            text = body == null ? "" : body.string();
        } catch (IOException e) {
            // Reported as a failure; a throw here would leave the callback without onResult.
            ExceptionResult failure = new ExceptionResult();
            failure.url = url;
            failure.exception = e;
            return failure;
        }
        // Checked after the body is read, so the failure carries the server's text.
        if (!response.isSuccessful()) {
            FailureResult failure = new FailureResult();
            failure.url = url;
            failure.body = text;
            return failure;
        }
        try {
            JSONObject envelope = JSON.parseObject(text);
            HttpPayload payload = new HttpPayload();
            payload.code = envelope.getIntValue("code");
            payload.msg = envelope.getString("msg");
            // data is kept as raw JSON text; on a nonzero code, this text is what the interceptor
            // receives.
            payload.data = envelope.getString("data");
            // Only code 0 with data present is converted; with code 0 and no data, value stays
            // null and onSuccess receives null.
            if (payload.code == 0 && payload.data != null) {
                Type type = dataType();
                // When no usable type argument is found, the parsed JSON value itself is passed on
                // unconverted.
                if (type == Object.class) {
                    payload.value = envelope.get("data");
                } else if (type == String.class) {
                    payload.value = payload.data;
                } else {
                    // A ParameterizedType from dataType keeps generic element types here, so a
                    // List of records is parsed into record objects rather than plain maps.
                    payload.value = JSON.parseObject(payload.data, type);
                }
            }
            GenericResult result = new GenericResult();
            result.resultType = payload.code == 0 ? Result.TYPE_TEXT : Result.TYPE_ERROR_CODE;
            result.url = url;
            result.message = payload.msg;
            result.payload = payload;
            return result;
        } catch (Exception e) {
            FailureResult failure = new FailureResult();
            failure.url = url;
            failure.body = text;
            failure.exception = e;
            return failure;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResult(Result result) {
        try {
            if (result instanceof GenericResult && ((GenericResult) result).payload != null) {
                GenericResult generic = (GenericResult) result;
                HttpPayload payload = generic.payload;
                if (payload.code == 0) {
                    onSuccess((T) payload.value);
                } else if (HttpConfig.interceptor == null || !HttpConfig.interceptor.intercept(payload.code, payload.msg, payload.data)) {
                    ErrorCodeResult error = new ErrorCodeResult();
                    error.url = generic.url;
                    error.code = payload.code;
                    // A null msg becomes an empty message, so error handlers never get null here.
                    error.message = payload.msg == null ? "" : payload.msg;
                    onError(error);
                }
            } else if (result instanceof BaseResult) {
                onFailure((BaseResult) result);
            }
        } finally {
            // Sits in finally, so it runs even when a success or error handler throws.
            onFinish();
        }
    }

    /*
     * T 取自子类声明的泛型参数，例如 new HttpCallback<Foo>() {} 为 Foo
     */
    private Type dataType() {
        Class<?> cls = getClass();
        // Walks up from the concrete class. For an anonymous subclass whose direct superclass is
        // declared with a class argument, such as Foo, the first step already returns Foo.
        while (cls != null && cls != HttpCallback.class) {
            Type superType = cls.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) superType).getActualTypeArguments()[0];
                // A type variable, as in a subclass that is itself generic in T, is skipped and
                // the search moves one class up.
                if (arg instanceof Class || arg instanceof ParameterizedType) {
                    return arg;
                }
            }
            cls = cls.getSuperclass();
        }
        // Falling back to Object makes parse hand over the raw parsed JSON value.
        return Object.class;
    }
}
