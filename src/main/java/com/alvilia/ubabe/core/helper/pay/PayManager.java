/*
 * Starts Alipay and WeChat payments for an existing order or for a camp. Each pay method shows
 * loading, posts the order or camp id with type "2" for Alipay or "1" for WeChat, and hides
 * loading in onFinish. On a server reply it posts a PayEvent with the order's success_schema, then
 * hands the signed fields to the matching payment SDK. The Alipay path runs payV2 on a new thread
 * and returns to the UI thread to call postResult, which toasts and posts a PayResult. The two
 * WeChat methods share one IWXAPI, created on the first usable WeChat reply.
 */
package com.alvilia.ubabe.core.helper.pay;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.alvilia.ubabe.core.ApiRequest;
import com.alvilia.ubabe.core.App;
import com.alvilia.ubabe.core.BaseActivity;
import com.alvilia.ubabe.core.helper.Router;
import com.alvilia.ubabe.core.helper.ToastHelper;
import com.alvilia.ubabe.core.helper.registration.AppSessionTracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;
import platform.http.callback.HttpCallback;
import platform.http.result.ErrorCodeResult;

/**
 * Singleton that starts Alipay and WeChat payments. Results are posted as PayEvent and PayResult
 * objects through EventBus.getDefault().post(...).
 */
public class PayManager {

    /**
     * Created and registered lazily with the appId of the first WeChat order that has one; later
     * WeChat payments reuse it whatever appId their own order carries.
     */
    private IWXAPI wxApi;
    /**
     * Assigned only inside getInstance.
     */
    private static PayManager instance;

    /**
     * Private, so getInstance is the only way to obtain the manager.
     */
    private PayManager() {
    }

    public static PayManager getInstance() {
        // The outer check skips the lock once the instance exists; the inner check covers a thread
        // that waited on the lock while another thread created it.
        if (instance == null) {
            synchronized (PayManager.class) {
                if (instance == null) {

                    instance = new PayManager();

                }
            }
        }
        return instance;
    }

    /**
     * Camp payment with no stage: the null stage makes payCampAlipayStage leave the stage key out
     * of the request.
     */
    public void payCampAlipay(final BaseActivity activity, String campId) {
        payCampAlipayStage(activity, campId, null);
    }

    /**
     * Pays an existing order through Alipay. The server sends a pre-signed order, and type "2"
     * selects Alipay. Loading is shown here and hidden in onFinish whatever the outcome.
     */
    public void payOrderAlipay(String orderId, final BaseActivity activity) {
        activity.showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        params.put("type", "2");
        new ApiRequest("/order/pay").post(params, new HttpCallback<AlipayOrder>() {
            @Override
            public void onSuccess(@Nullable AlipayOrder order) {

                // A null body ends here with no toast and no PayResult, so only the hidden loading
                // in onFinish marks the end of the call.
                if (order == null) {
                    return;
                }
                // Posted as soon as the order arrives, before the Alipay flow starts or its
                // outcome is known.
                EventBus.getDefault().post(new PayEvent(order.successSchema));
                // Builds key=value pairs joined by '&' in alphabetical key order, each value
                // URL-encoded as UTF-8 and sign last; for example an appId of "a b" becomes
                // app_id=a+b&.
                final StringBuilder orderInfo = new StringBuilder();
                try {
                    orderInfo.append("app_id").append("=").append(URLEncoder.encode(order.appId, "utf-8")).append("&");
                    orderInfo.append("biz_content").append("=").append(URLEncoder.encode(order.bizContent, "utf-8")).append("&");
                    orderInfo.append("charset").append("=").append(URLEncoder.encode(order.charset, "utf-8")).append("&");
                    orderInfo.append("method").append("=").append(URLEncoder.encode(order.method, "utf-8")).append("&");
                    orderInfo.append("notify_url").append("=").append(URLEncoder.encode(order.notifyUrl, "utf-8")).append("&");
                    orderInfo.append("sign_type").append("=").append(URLEncoder.encode(order.signType, "utf-8")).append("&");
                    orderInfo.append("timestamp").append("=").append(URLEncoder.encode(order.timestamp, "utf-8")).append("&");
                    orderInfo.append("version").append("=").append(URLEncoder.encode(order.version, "utf-8")).append("&");
                    orderInfo.append("sign").append("=").append(URLEncoder.encode(order.sign, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The builder is empty only when encoding failed before the app_id pair was
                // appended, and then no payment starts.
                if (TextUtils.isEmpty(orderInfo)) {
                    return;
                }
                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(activity);
                        // payV2 blocks until the user leaves the Alipay flow and returns its
                        // result as a map, which is why it runs on this thread rather than the UI
                        // thread; true asks the SDK to show its own loading.
                        final Map<String, String> result = alipay.payV2(orderInfo.toString(), true);
                        // postResult toasts and posts events, so the result is handed back to the
                        // UI thread first.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String resultStatus = result.get("resultStatus");
                                // "9000" is the only status treated as success. Any other status,
                                // including null when the key is absent, falls into the failure
                                // branch.
                                // 判断resultStatus 为等于"9000"则代表支付成功，为非"9000"则代表可能支付失败，"6001"时不提示
                                postResult(PayResult.PayChannel.ALI_PAY, TextUtils.equals(resultStatus, "9000"),
                                        TextUtils.equals(resultStatus, "6001"), resultStatus);
                            }
                        });
                    }
                };
                // 在后台线程中调起支付宝支付
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }

            @Override
            protected void onError(ErrorCodeResult res) {
                // Defers to HttpCallback's own error handling; no PayResult is posted for a failed
                // request.
                super.onError(res);
            }

            @Override
            public void onFinish() {
                activity.hideLoading();
            }
        });
    }

    /**
     * Places a camp order for Alipay, adding stage only when it is non-empty: stage "3" adds
     * stage=3, while null or "" sends only camp_id and type. The reply is handled the same way as
     * in payOrderAlipay.
     */
    public void payCampAlipayStage(final BaseActivity activity, String campId, String stage) {
        activity.showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("camp_id", campId);
        params.put("type", "2");
        if (!TextUtils.isEmpty(stage)) {
            params.put("stage", stage);
        }
        new ApiRequest("/payapp/placeOrder").post(params, new HttpCallback<AlipayOrder>() {
            @Override
            public void onSuccess(@Nullable AlipayOrder order) {

                if (order == null) {
                    return;
                }
                // As on the order path, the PayEvent goes out before any payment is made.
                EventBus.getDefault().post(new PayEvent(order.successSchema));
                final StringBuilder orderInfo = new StringBuilder();
                try {
                    orderInfo.append("app_id").append("=").append(URLEncoder.encode(order.appId, "utf-8")).append("&");
                    orderInfo.append("biz_content").append("=").append(URLEncoder.encode(order.bizContent, "utf-8")).append("&");
                    orderInfo.append("charset").append("=").append(URLEncoder.encode(order.charset, "utf-8")).append("&");
                    orderInfo.append("method").append("=").append(URLEncoder.encode(order.method, "utf-8")).append("&");
                    orderInfo.append("notify_url").append("=").append(URLEncoder.encode(order.notifyUrl, "utf-8")).append("&");
                    orderInfo.append("sign_type").append("=").append(URLEncoder.encode(order.signType, "utf-8")).append("&");
                    orderInfo.append("timestamp").append("=").append(URLEncoder.encode(order.timestamp, "utf-8")).append("&");
                    orderInfo.append("version").append("=").append(URLEncoder.encode(order.version, "utf-8")).append("&");
                    orderInfo.append("sign").append("=").append(URLEncoder.encode(order.sign, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(orderInfo)) {
                    return;
                }
                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(activity);
                        // Blocking call, kept off the UI thread by the surrounding thread.
                        final Map<String, String> result = alipay.payV2(orderInfo.toString(), true);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String resultStatus = result.get("resultStatus");
                                // 判断resultStatus 为等于"9000"则代表支付成功，为非"9000"则代表可能支付失败，"6001"时不提示
                                postResult(PayResult.PayChannel.ALI_PAY, TextUtils.equals(resultStatus, "9000"),
                                        TextUtils.equals(resultStatus, "6001"), resultStatus);
                            }
                        });
                    }
                };
                // 在后台线程中调起支付宝支付
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }

            @Override
            protected void onError(ErrorCodeResult res) {
                super.onError(res);
            }

            @Override
            public void onFinish() {
                activity.hideLoading();
            }
        });
    }


    /**
     * Pays an existing order through WeChat with type "1". The method ends once sendReq hands the
     * request over, and no PayResult is posted here.
     */
    public void payOrderWechat(String orderId, final BaseActivity activity) {
        activity.showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        params.put("type", "1");

        new ApiRequest("/order/pay").post(params, new HttpCallback<WechatOrder>() {
            @Override
            public void onSuccess(@Nullable WechatOrder order) {
                // An order without appId can build neither an IWXAPI nor a usable PayReq, so it is
                // refused with a toast.
                if (order == null || TextUtils.isEmpty(order.appId)) {
                    ToastHelper.toast("无法支付");
                    return;
                }
                // Only the first WeChat reply that reaches here creates and registers the API.
                if (wxApi == null) {
                    wxApi = WXAPIFactory.createWXAPI(App.getInstance().getApplicationContext(), order.appId);
                    boolean ret = wxApi.registerApp(order.appId);
                    if (!ret) {
                        ToastHelper.toast("无法支付");
                        return;
                    }
                }
                // Posted only after the order and API checks pass, but before the version check
                // and sendReq.
                EventBus.getDefault().post(new PayEvent(order.successSchema));

                // Copies the server-signed fields into the request unchanged, with mchId going to
                // partnerId.
                PayReq req = new PayReq();
                req.appId = order.appId;
                req.partnerId = order.mchId;
                req.prepayId = order.prepayId;
                req.nonceStr = order.nonceStr;
                req.timeStamp = order.timeStamp;
                req.packageValue = order.packageValue;
                req.sign = order.sign;

                // A WeChat app whose supported API level is below the SDK's payment minimum, for
                // example one that is not installed or is too old, cannot pay, so the request is
                // not sent.
                if (wxApi.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT) {
                    ToastHelper.toast("无法支付");
                    return;
                }

                // sendReq returns false when the request could not be passed to WeChat; true only
                // means it was handed over, not that payment succeeded.
                if (!wxApi.sendReq(req)) {
                    ToastHelper.toast("无法支付");
                }
            }

            @Override
            protected void onError(ErrorCodeResult res) {
                super.onError(res);
            }

            @Override
            public void onFinish() {
                activity.hideLoading();
            }
        });
    }

    /**
     * Camp payment with no stage; payCampWechatStage then omits the stage key.
     */
    public void payCampWechat(BaseActivity activity, String campId) {
        payCampWechatStage(activity, campId, null);
    }

    /**
     * Same request shape as payCampAlipayStage with type "1", and the same reply handling as
     * payOrderWechat, sharing the one wxApi field.
     */
    public void payCampWechatStage(final BaseActivity activity, String campId, String stage) {
        activity.showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("camp_id", campId);
        params.put("type", "1");
        if (!TextUtils.isEmpty(stage)) {
            params.put("stage", stage);
        }

        new ApiRequest("/payapp/placeOrder").post(params, new HttpCallback<WechatOrder>() {
            @Override
            public void onSuccess(@Nullable WechatOrder order) {
                if (order == null || TextUtils.isEmpty(order.appId)) {
                    ToastHelper.toast("无法支付");
                    return;
                }
                if (wxApi == null) {
                    wxApi = WXAPIFactory.createWXAPI(App.getInstance().getApplicationContext(), order.appId);
                    boolean ret = wxApi.registerApp(order.appId);
                    if (!ret) {
                        ToastHelper.toast("无法支付");
                        return;
                    }
                }
                // Sent only once appId and API registration have passed, as in payOrderWechat.
                EventBus.getDefault().post(new PayEvent(order.successSchema));

                PayReq req = new PayReq();
                req.appId = order.appId;
                req.partnerId = order.mchId;
                req.prepayId = order.prepayId;
                req.nonceStr = order.nonceStr;
                req.timeStamp = order.timeStamp;
                req.packageValue = order.packageValue;
                req.sign = order.sign;

                // Same version gate as in payOrderWechat; below the minimum, the request is never
                // sent.
                if (wxApi.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT) {
                    ToastHelper.toast("无法支付");
                    return;
                }

                if (!wxApi.sendReq(req)) {
                    ToastHelper.toast("无法支付");
                }
            }

            @Override
            protected void onError(ErrorCodeResult res) {
                super.onError(res);
            }

            @Override
            public void onFinish() {
                activity.hideLoading();
            }
        });
    }

    /**
     * Tells a payment's outcome: a success is toasted, posted as PayResult and refreshes the user
     * info; a failure is toasted with its code (a cancel is not) and posted as PayResult.
     */
    public static void postResult(PayResult.PayChannel channel, boolean success, boolean cancelled, String code) {
        // success is checked first, so success true with cancelled true still counts as success.
        // For example, a status "4000" gives success false and cancelled false, a toast reading
        // 支付失败，错误码：4000, and a FAIL PayResult with code "4000".
        if (success) {
            Router.toast(App.getInstance(), "支付成功。");
            // The two-argument constructor leaves code at its default "0".
            EventBus.getDefault().post(new PayResult(channel, PayResult.PayStatus.SUCCESS));
            AppSessionTracker.trackPaySuccess();
        } else {
            // Only the toast depends on cancelled; the FAIL event below is posted either way.
            if (!cancelled) {
                Router.toast(App.getInstance(), "支付失败，" + "错误码：" + code);
            }
            // A cancel also posts FAIL with its code, so listeners can tell a cancel apart only by
            // the code, for example "6001".
            EventBus.getDefault().post(new PayResult(channel, PayResult.PayStatus.FAIL, code));
        }
    }
}
