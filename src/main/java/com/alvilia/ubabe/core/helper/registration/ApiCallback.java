package com.alvilia.ubabe.core.helper.registration;

import com.alvilia.ubabe.core.helper.ToastHelper;

import platform.http.callback.HttpCallback;
import platform.http.result.ErrorCodeResult;

/**
 * HttpCallback for the app's API: a refusal from the server (a non-zero code that the global
 * interceptor leaves alone) shows the server's message; subclasses implement onSuccess for the
 * parsed response type T.
 */
public abstract class ApiCallback<T> extends HttpCallback<T> {

    @Override
    protected void onError(ErrorCodeResult result) {
        ToastHelper.toast(result.message);
        super.onError(result);
    }
}
