package com.zhzm.ubabe.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.alvilia.ubabe.core.App;
import com.alvilia.ubabe.core.helper.Router;
import com.alvilia.ubabe.core.helper.pay.PayResult;
import com.alvilia.ubabe.core.helper.registration.AppSessionTracker;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * WeChat's answer to a payment that PayManager sends (PayReq). WeChat starts this activity by its
 * name under the installed id (BuildInfo.APPLICATION_ID + ".wxapi.WXPayEntryActivity"); the
 * outcome is posted as PayResult(WECHAT_PAY, ...) the way PayManager posts Alipay's.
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

    @Override
    public void onResp(BaseResp resp) {
        // ERR_OK is the only success; a cancel (ERR_USER_CANCEL) fails without a toast
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Router.toast(App.getInstance(), "支付成功。");
            EventBus.getDefault().post(new PayResult(PayResult.PayChannel.WECHAT_PAY, PayResult.PayStatus.SUCCESS));
            AppSessionTracker.trackPaySuccess();
        } else {
            if (resp.errCode != BaseResp.ErrCode.ERR_USER_CANCEL) {
                Router.toast(App.getInstance(), "支付失败，" + "错误码：" + resp.errCode);
            }
            EventBus.getDefault().post(new PayResult(PayResult.PayChannel.WECHAT_PAY, PayResult.PayStatus.FAIL, String.valueOf(resp.errCode)));
        }
    }
}
