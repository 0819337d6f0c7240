/*
 * Static entry point for signed requests built on the HttpClient singleton. init or
 * setCertificates must run first: they build the shared client and register the NullableDouble
 * JSON deserializer, and any request made before that fails in HttpClient.getInstance. Each
 * request lets the optional ParamsInterceptor edit the URL parameters, signs the URL and form
 * parameters together, and writes the digest into the URL parameters under SIGN_KEY. It then hands
 * the call to HttpClient and, in debug mode, logs the URL, parameters and headers. Parameter maps
 * are changed in place, so they must be mutable.
 */
package platform.http;

import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.parser.ParserConfig;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import platform.http.callback.ResultCallback;
import platform.http.util.DigestUtil;
import platform.http.util.TextEncoder;

/**
 * http 入口，统一处理，必要的签名操作
 */
public class Http {

    public static final String SIGN_KEY = "sign";

    public static void setDebug(boolean debug) {
        HttpConfig.debug = debug;
    }

    /**
     * If any certificate or key cannot be parsed, buildSslSocketFactory throws, init is skipped
     * and any existing client is kept; on success the singleton is replaced.
     */
    public static void setCertificates(byte[] serverCrt, byte[] clientCrt, byte[] clientP8) {
        SSLSocketFactory sslSocketFactory = Http.buildSslSocketFactory(serverCrt, clientCrt, clientP8);
        init(sslSocketFactory);
    }

    public static void postNoHeaders(String url, Map<String, String> urlParams, Map<String, String> formParams, ResultCallback callback) {
        post(url, null, urlParams, formParams, callback);
    }

    public static void setSignInterceptor(ParamsInterceptor interceptor) {
        signInterceptor = interceptor;
    }

    /*
     * POST请求
     */
    public static void post(String url, Map<String, String> headers, Map<String, String> urlParams, Map<String, String> formParams, ResultCallback callback) {
        // The interceptor runs before signing, so any parameter it adds or changes is covered by
        // the digest.
        notifySignInterceptor(urlParams);
        // The digest is computed before it is inserted, so the new sign value is not part of its
        // own input; it is sent as a query parameter even though the form values are signed too.
        urlParams.put(SIGN_KEY, computeSign(mergeParams(urlParams, formParams)));
        HttpClient.getInstance().postForm(url, headers, urlParams, formParams, callback);
        if (HttpConfig.debug) {
            Log.i("POST", url);
            for (String key : urlParams.keySet()) {
                Log.i("POST", key + "=" + urlParams.get(key));
            }
            for (String key : formParams.keySet()) {
                Log.i("POST", key + "=" + formParams.get(key));
            }
            if (headers != null) {
                for (String key : headers.keySet()) {
                    Log.i("POST", "header: " + key + "=" + headers.get(key));
                }
            }
        }
    }

    /*
     * 在UI主线程中初始化
     */
    public static void init() {
        // Without a socket factory the client keeps OkHttp's default TLS setup.
        init(null);
    }

    public static void init(SSLSocketFactory sslFactory) {
        // Builds a fresh HttpClient whose CallbackHandler binds to the calling thread's Looper, so
        // results are later delivered on this thread.
        HttpClient.init(sslFactory);
        // 设置统一的JSON解析factory
        ParserConfig.getGlobalInstance().putDeserializer(NullableDouble.class, NullableDoubleDeserializer.INSTANCE);
    }

    /**
     * Shared by every request; while null, parameters go to signing unchanged.
     */
    static ParamsInterceptor signInterceptor;

    /*
     * GET请求
     */
    public static void get(String url, Map<String, String> headers, Map<String, String> params, ResultCallback callback) {
        notifySignInterceptor(params);
        // A GET has only query parameters, so they alone are signed.
        params.put(SIGN_KEY, computeSign(params));
        HttpClient.getInstance().get(url, headers, params, callback);
        if (HttpConfig.debug) {
            // Rebuilds the full query URL for the log only; the request itself is built by
            // HttpClient.buildUrl.
            Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
            for (String key : params.keySet()) {
                uriBuilder.appendQueryParameter(key, params.get(key));
            }
            Log.i("GET", uriBuilder.toString());
            if (headers != null) {
                for (String key : headers.keySet()) {
                    Log.i("GET", "header: " + key + "=" + headers.get(key));
                }
            }
        }
    }

    public static void get(String url, Map<String, String> params, ResultCallback callback) {
        get(url, null, params, callback);
    }

    public static void post(String url, Map<String, String> formParams, ResultCallback callback) {
        // Uses an empty URL map, so the sign value is the only query parameter unless the
        // interceptor adds more.
        postNoHeaders(url, new HashMap<String, String>(), formParams, callback);
    }

    /*
     * 上传，不带url参数
     */
    public static void upload(String url, Map<String, String> formParams, Map<String, File> fileParams, ResultCallback callback) {
        // A fresh map is passed because postMultipart writes the sign entry into the URL
        // parameters.
        upload(url, new HashMap(), formParams, fileParams, callback);
    }

    /*
     * 上传
     */
    public static void upload(String url, Map<String, String> urlParams, Map<String, String> formParams, Map<String, File> fileParams, ResultCallback callback) {
        postMultipart(url, null, urlParams, formParams, fileParams, callback);
    }

    /*
     * 多部分表单POST请求
     */
    public static void postMultipart(String url, Map<String, String> headers, Map<String, String> urlParams, Map<String, String> formParams, Map<String, File> fileParams, ResultCallback callback) {
        notifySignInterceptor(urlParams);
        // The digest covers both string maps; file parts are not part of it.
        urlParams.put(SIGN_KEY, computeSign(mergeParams(urlParams, formParams)));
        HttpClient.getInstance().postMultipart(url, headers, urlParams, formParams, fileParams, callback);
        if (HttpConfig.debug) {
            Log.i("POST", url);
            for (String key : urlParams.keySet()) {
                Log.i("POST", key + "=" + urlParams.get(key));
            }
            for (String key : formParams.keySet()) {
                Log.i("POST", key + "=" + formParams.get(key));
            }
            if (headers != null) {
                for (String key : headers.keySet()) {
                    Log.i("POST", "header: " + key + "=" + headers.get(key));
                }
            }
        }
    }

    /*
     * 请求前交给拦截器处理参数
     */
    private static void notifySignInterceptor(Map<String, String> urlParams) {
        if (signInterceptor != null) {
            // The interceptor gets the caller's own map and returns nothing, so any change must be
            // made in place.
            signInterceptor.onParams(urlParams);
        }
    }

    /*
     * 融合参数
     */
    private static Map<String, String> mergeParams(@NonNull Map<String, String> urlParams, @NonNull Map<String, String> formParams) {
        // When one side is empty the other map is returned as is, not copied; computeSign only
        // reads from it.
        if (urlParams.isEmpty()) return formParams;
        if (formParams.isEmpty()) return urlParams;
        Map<String, String> allParams = new HashMap<>();
        allParams.putAll(urlParams);
        // Form values are put last, so on a duplicate key the form value wins: url a=1 and form
        // a=2 are signed as a=2.
        allParams.putAll(formParams);
        return allParams;
    }

    /*
     * 生成证书
     */
    private static SSLSocketFactory buildSslSocketFactory(byte[] serverCrt, byte[] clientCrt, byte[] clientP8) {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            CertificateFactory certCF = CertificateFactory.getInstance("X.509");
            // Stays null without a server certificate, and SSLContext.init then uses the
            // platform's default trust managers.
            TrustManagerFactory trustManagerFactory = null;
            // 信任服务端证书
            if (serverCrt != null) {
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                keyStore.load(null);
                InputStream serverCrtIs = new ByteArrayInputStream(serverCrt);
                // The keystore holds only this certificate, so the trust manager accepts only
                // chains anchored in it.
                keyStore.setCertificateEntry("cert", certCF.generateCertificate(serverCrtIs));

                try {
                    serverCrtIs.close();
                } catch (IOException e) {
                    // 关闭失败可忽略
                }
                trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

                trustManagerFactory.init(keyStore);
            }
            KeyManagerFactory keyManagerFactory = null;
            // 有客户端Cert/Key时
            if (clientCrt != null && clientP8 != null) {
                PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(clientP8);
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                PrivateKey privateKey = keyFactory.generatePrivate(pkcs8KeySpec);
                InputStream clientCrtIs = new ByteArrayInputStream(clientCrt);
                Certificate clientCert = certCF.generateCertificate(clientCrtIs);
                KeyStore clientStore = KeyStore.getInstance(KeyStore.getDefaultType());
                clientStore.load(null);
                // This entry password must equal the one passed to keyManagerFactory.init below,
                // or the key cannot be recovered.
                clientStore.setKeyEntry("entry", privateKey, "password".toCharArray(), new Certificate[]{clientCert});
                keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagerFactory.init(clientStore, "password".toCharArray());
            }
            // A null array lets SSLContext use its defaults for that side.
            sslContext.init(keyManagerFactory == null ? null : keyManagerFactory.getKeyManagers(),
                    trustManagerFactory == null ? null : trustManagerFactory.getTrustManagers(), new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
            // 证书或私钥无法解析时不退回默认信任
            throw new IllegalArgumentException("bad certificate or key", e);
        }
    }

    public static String computeSign(@NonNull Map<String, String> params) {
        // Keys are sorted in natural String order so the digest does not depend on map iteration
        // order.
        String[] keys = params.keySet().toArray(new String[params.size()]);
        Arrays.sort(keys);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < keys.length; ++i) {
            final String key = keys[i];
            final String value = params.get(key);
            // A null value is appended as the text null.
            builder.append(key).append("=").append(value);
            if (i != keys.length - 1) {
                builder.append("&");
            }
        }
        // Example: {b=2, a=1} becomes a=1&b=2 before encoding and digesting; an empty map digests
        // an empty string.
        return DigestUtil.digest(TextEncoder.encode(builder.toString()));
    }
}
