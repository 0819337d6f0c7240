package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain stand-in for the Alipay SDK's PayTask (a billing service that can't be had here): no
 * Alipay app and no payment, so payV2 answers as when the user cancels (resultStatus "6001").
 * Only a test's own call to {@link #answerNextWith(String)} makes the next payV2 answer another
 * status, such as "9000" (paid).
 */
public class PayTask {

    public static final String STATUS_CANCELLED = "6001";

    private static String nextStatus;

    public PayTask(Activity activity) {
    }

    /** For tests: the status the next payV2 answers, once. */
    public static synchronized void answerNextWith(String status) {
        nextStatus = status;
    }

    private static synchronized String takeStatus() {
        String status = nextStatus == null ? STATUS_CANCELLED : nextStatus;
        nextStatus = null;
        return status;
    }

    /** Answers at once with resultStatus, result and memo, as the SDK's result map has them. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        // Unlike Alipay's, this ignores orderInfo and answers without blocking.
        String status = takeStatus();
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", STATUS_CANCELLED.equals(status) ? "用户取消" : "");
        return result;
    }
}
