package com.zhzm.ubabe.wxapi;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alvilia.ubabe.core.AppConfig;
import com.alvilia.ubabe.core.helper.ShareHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;

import okhttp3.Request;
import platform.http.HttpClient;

/**
 * WeChat's answer to the login that ShareHelper.loginWeixin asks for. WeChat starts this activity
 * by its name under the installed id (BuildInfo.APPLICATION_ID + ".wxapi.WXEntryActivity"). An
 * authorised answer's code is turned into the user's WeChat profile at WeChat's sign-in web API
 * (reached at AppConfig.getApiUrl()) and handed to ShareHelper.onWeixinLogin; any other answer
 * ends the login as failed.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This activity only relays WeChat's answer to the handler below, so it finishes straight
        // away.
        WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // A failed or cancelled login and any answer that is not an auth answer all end the login
        // with null.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK || !(resp instanceof SendAuth.Resp)) {
            ShareHelper.getInstance().onWeixinLogin(this, null);
            return;
        }
        // The code is sent to WeChat's API on a new thread because the request blocks.
        final String code = ((SendAuth.Resp) resp).code;
        // the web API is asked off the UI thread, its answer goes back on it
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject user = fetchUser(code);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShareHelper.getInstance().onWeixinLogin(WXEntryActivity.this, user);
                    }
                });
            }
        }).start();
    }

    /**
     * The code's access token and openid, then that user's profile; null when WeChat refuses
     * (an answer with errcode) or cannot be reached.
     */
    private static JSONObject fetchUser(String code) {
        try {
            // Uri.encode keeps any reserved characters in the code from breaking the query string.
            JSONObject token = get("/sns/oauth2/access_token?grant_type=authorization_code&code=" + Uri.encode(code));
            // WeChat reports a refusal inside the JSON body as errcode, not through the HTTP
            // status.
            if (token.containsKey("errcode")) {
                return null;
            }
            JSONObject user = get("/sns/userinfo?access_token=" + Uri.encode(token.getString("access_token"))
                    + "&openid=" + Uri.encode(token.getString("openid")));
            return user.containsKey("errcode") ? null : user;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static JSONObject get(String path) throws IOException {
        Request request = new Request.Builder().url(AppConfig.getApiUrl() + path).build();
        // Blocks until the reply is read, so this is only called from the worker thread in onResp.
        return JSON.parseObject(HttpClient.getInstance().getClient().newCall(request).execute().body().string());
    }
}
