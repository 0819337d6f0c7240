package platform.http;

import androidx.annotation.h0;

import f.c0;
import f.d0;
import f.e0;
import f.s;
import f.v;
import f.y;
import f.z;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import platform.http.callback.ResultCallback;
import platform.http.result.ExceptionResult;
import platform.http.result.Result;
import platform.http.util.MediaTypes;

/*
 * http client
 */
public class HttpClient {
  private static SSLSocketFactory sslFactory;
  private static HttpClient       instance;
  private CallbackHandler handler;
  private z           client;
  private boolean            proxyEnabled;
  private Proxy              proxy;

  private HttpClient() {
    this.handler = new CallbackHandler();
    this.client = createClient(Proxy.NO_PROXY, sslFactory);
    this.proxy = Proxy.NO_PROXY;
  }

  public static HttpClient getInstance() {
    if (instance == null) {
      throw new RuntimeException("HttpClient not initialized, it must be init on UI thread.");
    }
    return instance;
  }

  /*
   * 对外暴露接口--初始化client,必须在主线程中
   */
  public static void init(SSLSocketFactory sslFactory) {
    HttpClient.sslFactory = sslFactory;
    instance = new HttpClient();
  }

  public z getClient() {
    return client;
  }

  private static z createClient(@h0 Proxy proxy) {
    // 如果不需要支持单向、双向认证，传入null
    return createClient(proxy, null);
  }

  /*
   * 创建client,可支持代理和单向、双向认证
   */
  private static z createClient(@h0 Proxy proxy, SSLSocketFactory sslSocketFactory) {
    if (sslSocketFactory == null) {
      return new z.b_2()
              .d(10, TimeUnit.SECONDS)
              .e(10, TimeUnit.SECONDS)
              .a(proxy)
              .a();
    } else {
      // 此处验证证书比较暴力
      return new z.b_2()
              .d(10, TimeUnit.SECONDS)
              .e(10, TimeUnit.SECONDS)
              .a(proxy)
              .a(sslSocketFactory)
              .a(new HostnameVerifier() {
                @Override
                public boolean verify(String s, SSLSession sslSession) {
                  return true;
                }
              })
              .a();
    }
  }

  /**
   * 异步请求，响应由调用方的回调直接处理
   */
  public void getAsync(String url, Map<String, String> header, Map<String, String> formParams, f.f_2 callback) {
    v httpUrl = buildUrl(url, formParams);
    applyProxy(httpUrl);
    c0.a_2 builder = new c0.a_2();
    if (header != null) {
      for (Map.Entry<String, String> entry : header.entrySet()) {
        builder.a(entry.getKey(), entry.getValue());
      }
    }
    c0 request = builder.a(httpUrl).c().a();
    client.a(request).a(callback);
  }

  public void post(String url, Map<String, String> headers, Map<String, String> urlParams, ResultCallback callback) {
    final v httpUrl = buildUrl(url, urlParams);
    applyProxy(httpUrl);
    c0.a_2 builder = new c0.a_2().a(httpUrl);
    if (headers != null) {
      for (String key : headers.keySet()) {
        final String value = headers.get(key);
        builder = builder.a(key, value);
      }
    }
    final c0 request = builder.c().a();
    callback.onStart();
    client.a(request).a(new CallbackAdapter(callback));
  }

  public void postForm(String url, Map<String, String> headers, Map<String, String> urlParams, Map<String, String> formParams, ResultCallback callback) {
    final v httpUrl = buildUrl(url, urlParams);
    applyProxy(httpUrl);
    final s formBody = buildFormBody(formParams);
    c0.a_2 builder = new c0.a_2()
            .a(httpUrl);
    if (headers != null) {
      for (String key : headers.keySet()) {
        final String value = headers.get(key);
        builder = builder.a(key, value);
      }
    }
    final c0 request = builder.c(formBody).a();
    callback.onStart();
    client.a(request).a(new CallbackAdapter(callback));
  }

  public void postMultipart(String url, Map<String, String> headers, Map<String, String> urlParams, Map<String, String> formParams, Map<String, File> fileParams, ResultCallback callback) {
    final v httpUrl
            = buildUrl(url, urlParams);
    applyProxy(httpUrl);
    final y multipartBody = buildMultipartBody(formParams, fileParams);
    c0.a_2 builder = new c0.a_2().a(httpUrl);
    if (headers != null) {
      for (String key : headers.keySet()) {
        final String value = headers.get(key);
        builder = builder.a(key, value);
      }
    }
    final c0 request = builder.c(multipartBody).a();
    callback.onStart();
    client.a(request).a(new CallbackAdapter(callback));
  }

  private class CallbackAdapter implements f.f_2 {
    final ResultCallback callback;

    public CallbackAdapter(ResultCallback callback) {
      this.callback = callback;
    }

    @Override
    public void onFailure(f.e_2 call, IOException e) {
      ExceptionResult result = new ExceptionResult();
      result.url = call.V().h().toString();
      result.exception = e;
      handler.dispatch(callback, result);
    }

    @Override
    public void onResponse(f.e_2 call, e0 response) throws IOException {
      Result result = callback.parse(call, response);
      handler.dispatch(callback, result);
    }
  }

  private void applyProxy(v url) {
    if (!proxyEnabled) {
      return;
    }
    Proxy newProxy = Proxy.NO_PROXY;
    List<Proxy> proxies = ProxySelector.getDefault().select(url.u());
    if (proxies.size() != 0) {
      newProxy = proxies.get(0);
    }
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
    if (!enabled && client.u().type() != Proxy.Type.DIRECT) {
      client = createClient(Proxy.NO_PROXY);
      proxy = Proxy.NO_PROXY;
    }
  }

  /*
   * 生成请求url
   */
  static v buildUrl(@h0 String url, @h0 Map<String, String> params) {
    final v.a_2 requestUrlBuilder
            = v.g(url).j();
    for (Map.Entry<String, String> entry : params.entrySet()) {
      requestUrlBuilder.b(entry.getKey(), entry.getValue());
    }
    return requestUrlBuilder.a();
  }

  /*
   * 生成表单
   */
  static s buildFormBody(@h0 Map<String, String> params) {
    final s.a_2 formBodyBuilder = new s.a_2();
    for (Map.Entry<String, String> entry : params.entrySet()) {
      formBodyBuilder.a(entry.getKey(), entry.getValue());
    }
    return formBodyBuilder.a();
  }

  /*
   * 生成多部分表单
   */
  static y buildMultipartBody(@h0 Map<String, String> dataParams, @h0 Map<String, File> fileParams) {
    final y.a_2 builder = new y.a_2();
    builder.a(y.j);
    for (Map.Entry<String, String> entry : dataParams.entrySet()) {
      builder.a(entry.getKey(), entry.getValue());
    }
    for (Map.Entry<String, File> entry : fileParams.entrySet()) {
      final String    key  = entry.getKey();
      final File      file = entry.getValue();
      String fileName;
      try {
        fileName = URLEncoder.encode(file.getName(), "utf-8");
      } catch (Exception e) {
        e.printStackTrace();
        fileName = "fn";
      }
      builder.a(key, fileName, d0.create(MediaTypes.of(file), file));
    }
    return builder.a();
  }
}
