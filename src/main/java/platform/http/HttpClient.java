/*
 * Holds one process-wide OkHttpClient and a CallbackHandler and turns parameter maps into OkHttp
 * requests. init stores the socket factory in a static field and replaces the singleton, and every
 * client built later, including proxy rebuilds, reuses that factory. get, postForm and
 * postMultipart build the URL with its query parameters, may swap the client for the system proxy,
 * copy the headers, call onStart on the caller's thread and enqueue the call. CallbackAdapter then
 * parses or wraps the outcome on an OkHttp worker thread and sends it through the handler to the
 * handler's thread.
 */
package platform.http;

import androidx.annotation.NonNull;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import platform.http.callback.ResultCallback;
import platform.http.result.ExceptionResult;
import platform.http.result.Result;
import platform.http.util.MediaTypes;

/*
 * http client
 */
public class HttpClient {
  /**
   * Static so that proxy rebuilds keep the same TLS setup; null means OkHttp defaults.
   */
  private static SSLSocketFactory sslFactory;
  private static HttpClient       instance;
  private CallbackHandler handler;
  private OkHttpClient client;
  /**
   * Off by default; while false, applyProxy does nothing.
   */
  private boolean            proxyEnabled;
  /**
   * The proxy the current client was built with, compared in applyProxy to avoid needless
   * rebuilds.
   */
  private Proxy              proxy;

  private HttpClient() {
    this.handler = new CallbackHandler();
    this.client = createClient(Proxy.NO_PROXY, sslFactory);
    this.proxy = Proxy.NO_PROXY;
  }

  public static HttpClient getInstance() {
    if (instance == null) {
      // Thrown until init has run at least once; getInstance never creates the instance itself.
      throw new RuntimeException("HttpClient not initialized, it must be init on UI thread.");
    }
    return instance;
  }

  /*
   * 对外暴露接口--初始化client,必须在主线程中
   */
  public static void init(SSLSocketFactory sslFactory) {
    HttpClient.sslFactory = sslFactory;
    // Each call makes a new instance, dropping the old client, proxy state and handler; the new
    // handler binds to the calling thread.
    instance = new HttpClient();
  }

  public OkHttpClient getClient() {
    return client;
  }

  private static OkHttpClient createClient(@NonNull Proxy proxy) {
    // 如果不需要支持单向、双向认证，传入null
    return createClient(proxy, null);
  }

  /*
   * 创建client,可支持代理和单向、双向认证
   */
  private static OkHttpClient createClient(@NonNull Proxy proxy, SSLSocketFactory sslSocketFactory) {
    if (sslSocketFactory == null) {
      // Read and write timeouts are ten seconds each; the connect timeout is left to OkHttp.
      return new OkHttpClient.Builder()
              .readTimeout(10, TimeUnit.SECONDS)
              .writeTimeout(10, TimeUnit.SECONDS)
              .proxy(proxy)
              .build();
    } else {
      // 主机名仍由 OkHttp 默认校验
      return new OkHttpClient.Builder()
              .readTimeout(10, TimeUnit.SECONDS)
              .writeTimeout(10, TimeUnit.SECONDS)
              .proxy(proxy)
              .sslSocketFactory(sslSocketFactory)
              .build();
    }
  }

  /**
   * 异步请求，响应由调用方的回调直接处理
   */
  public void getAsync(String url, Map<String, String> header, Map<String, String> formParams, okhttp3.Callback callback) {
    // Unlike the other request methods this skips onStart and CallbackAdapter, so the raw OkHttp
    // callback runs on OkHttp's worker thread.
    HttpUrl httpUrl = buildUrl(url, formParams);
    applyProxy(httpUrl);
    Request.Builder builder = new Request.Builder();
    if (header != null) {
      for (Map.Entry<String, String> entry : header.entrySet()) {
        builder.header(entry.getKey(), entry.getValue());
      }
    }
    Request request = builder.url(httpUrl).get().build();
    client.newCall(request).enqueue(callback);
  }

  public void get(String url, Map<String, String> headers, Map<String, String> urlParams, ResultCallback callback) {
    final HttpUrl httpUrl = buildUrl(url, urlParams);
    applyProxy(httpUrl);
    Request.Builder builder = new Request.Builder().url(httpUrl);
    if (headers != null) {
      for (String key : headers.keySet()) {
        final String value = headers.get(key);
        builder = builder.header(key, value);
      }
    }
    final Request request = builder.get().build();
    // onStart runs synchronously on the calling thread before the call is queued, so it always
    // comes before the result callback.
    callback.onStart();
    client.newCall(request).enqueue(new CallbackAdapter(callback));
  }

  public void postForm(String url, Map<String, String> headers, Map<String, String> urlParams, Map<String, String> formParams, ResultCallback callback) {
    final HttpUrl httpUrl = buildUrl(url, urlParams);
    applyProxy(httpUrl);
    final FormBody formBody = buildFormBody(formParams);
    Request.Builder builder = new Request.Builder()
            .url(httpUrl);
    if (headers != null) {
      for (String key : headers.keySet()) {
        final String value = headers.get(key);
        builder = builder.header(key, value);
      }
    }
    final Request request = builder.post(formBody).build();
    callback.onStart();
    client.newCall(request).enqueue(new CallbackAdapter(callback));
  }

  public void postMultipart(String url, Map<String, String> headers, Map<String, String> urlParams, Map<String, String> formParams, Map<String, File> fileParams, ResultCallback callback) {
    final HttpUrl httpUrl
            = buildUrl(url, urlParams);
    applyProxy(httpUrl);
    final MultipartBody multipartBody = buildMultipartBody(formParams, fileParams);
    Request.Builder builder = new Request.Builder().url(httpUrl);
    if (headers != null) {
      for (String key : headers.keySet()) {
        final String value = headers.get(key);
        builder = builder.header(key, value);
      }
    }
    final Request request = builder.post(multipartBody).build();
    callback.onStart();
    client.newCall(request).enqueue(new CallbackAdapter(callback));
  }

  /**
   * Non-static so it can reach the outer handler; one is made per call around a single
   * ResultCallback.
   */
  private class CallbackAdapter implements okhttp3.Callback {
    final ResultCallback callback;

    public CallbackAdapter(ResultCallback callback) {
      this.callback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
      ExceptionResult result = new ExceptionResult();
      result.url = call.request().url().toString();
      result.exception = e;
      // Network and timeout errors become an ExceptionResult carrying the request URL and its
      // cause.
      handler.dispatch(callback, result);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
      // parse runs on the OkHttp worker thread, so it may block on reading the body; only onResult
      // is moved to the handler's thread.
      Result result = callback.parse(call, response);
      handler.dispatch(callback, result);
    }
  }

  private void applyProxy(HttpUrl url) {
    if (!proxyEnabled) {
      return;
    }
    Proxy newProxy = Proxy.NO_PROXY;
    // Takes the first proxy the system selector returns for this URI, or a direct connection when
    // it returns none.
    List<Proxy> proxies = ProxySelector.getDefault().select(url.uri());
    if (proxies.size() != 0) {
      newProxy = proxies.get(0);
    }
    // The client is rebuilt only when the chosen proxy changes, so requests through the same proxy
    // share one client.
    if (!proxy.equals(newProxy)) {
      proxy = newProxy;
      client = createClient(proxy, sslFactory);
    }
  }

  /*
   * enable or disable proxy
   */
  public void setProxyEnabled(boolean enabled) {
    proxyEnabled = enabled;
    // Rebuilds only when the current client actually uses a proxy; enabling takes effect at the
    // next request.
    if (!enabled && client.proxy().type() != Proxy.Type.DIRECT) {
      client = createClient(Proxy.NO_PROXY, sslFactory);
      proxy = Proxy.NO_PROXY;
    }
  }

  /*
   * 生成请求url
   */
  static HttpUrl buildUrl(@NonNull String url, @NonNull Map<String, String> params) {
    final HttpUrl.Builder requestUrlBuilder
            = HttpUrl.get(url).newBuilder();
    for (Map.Entry<String, String> entry : params.entrySet()) {
      // addQueryParameter percent-encodes names and values, so callers pass them raw.
      requestUrlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
    }
    return requestUrlBuilder.build();
  }

  /*
   * 生成表单
   */
  static FormBody buildFormBody(@NonNull Map<String, String> params) {
    final FormBody.Builder formBodyBuilder = new FormBody.Builder();
    for (Map.Entry<String, String> entry : params.entrySet()) {
      formBodyBuilder.add(entry.getKey(), entry.getValue());
    }
    return formBodyBuilder.build();
  }

  /*
   * 生成多部分表单
   */
  static MultipartBody buildMultipartBody(@NonNull Map<String, String> dataParams, @NonNull Map<String, File> fileParams) {
    final MultipartBody.Builder builder = new MultipartBody.Builder();
    builder.setType(MultipartBody.FORM);
    for (Map.Entry<String, String> entry : dataParams.entrySet()) {
      builder.addFormDataPart(entry.getKey(), entry.getValue());
    }
    for (Map.Entry<String, File> entry : fileParams.entrySet()) {
      final String    key  = entry.getKey();
      final File      file = entry.getValue();
      String fileName;
      try {
        // Encodes the file name for the part header, e.g. a b.png becomes a+b.png; if encoding
        // fails, fn is used.
        fileName = URLEncoder.encode(file.getName(), "utf-8");
      } catch (Exception e) {
        e.printStackTrace();
        fileName = "fn";
      }
      // The part reads the file when the request is written, so the file must still exist then.
      builder.addFormDataPart(key, fileName, RequestBody.create(MediaTypes.of(file), file));
    }
    return builder.build();
  }
}
