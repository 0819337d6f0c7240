/*
 * Three-stage request contract: onStart before sending, parse turns the OkHttp response into a
 * Result, onResult consumes it.
 */
package platform.http.callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;
import platform.http.result.Result;

/*
 * 请求回调：onStart 在发起请求的线程调用，parse 在网络线程解析响应，onResult 在主线程分发结果
 */
public interface ResultCallback {

    void onStart();

    Result parse(Call call, Response response) throws IOException;

    void onResult(Result result);
}
