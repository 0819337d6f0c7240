package com.zhzm.ubabe.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.alvilia.ubabe.core.helper.pay.PayManager;
import com.alvilia.ubabe.core.helper.pay.PayResult;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat's answer to a payment that PayManager sends (PayReq). WeChat starts this activity by its
 * name under the installed id (BuildInfo.APPLICATION_ID + ".wxapi.WXPayEntryActivity"); the
 * outcome is posted as PayResult(WECHAT_PAY, ...) through PayManager.postResult, as Alipay's is.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * Every answer is posted; any code other than ERR_OK counts as a failure, and the code travels
     * as text.
     */
    @Override
    public void onResp(BaseResp resp) {
        // ERR_OK is the only success; a cancel (ERR_USER_CANCEL) fails without a toast
        PayManager.postResult(PayResult.PayChannel.WECHAT_PAY, resp.errCode == BaseResp.ErrCode.ERR_OK,
                resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL, String.valueOf(resp.errCode));
    }
}
