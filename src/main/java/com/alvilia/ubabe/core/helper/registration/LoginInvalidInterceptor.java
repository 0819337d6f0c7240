/*
 * Hook that ends the session on response code 10000. It logs out, finishes every tracked activity,
 * restarts at the splash screen and returns true. Every other code returns false and is left
 * alone.
 */
package com.alvilia.ubabe.core.helper.registration;

import android.content.Intent;

import com.alvilia.ubabe.core.ActivityStack;
import com.alvilia.ubabe.core.App;
import com.alvilia.ubabe.core.helper.login.UserSession;
import com.alvilia.ubabe.splash.SplashActivity;

import platform.http.callback.InterceptorHook;

public class LoginInvalidInterceptor implements InterceptorHook {

    @Override
    public boolean intercept(int code, String msg, String data) {
        if (code == 10000) {
            // login invalid
            UserSession.getInstance().logout();
            ActivityStack.finishAll();
            Intent intent = new Intent(App.getInstance(), SplashActivity.class);
            // NEW_TASK lets the start proceed from a context that is not an activity, which
            // matters because all activities were just finished.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            App.getInstance().startActivity(intent);
            return true;
        }

        return false;
    }

}
