/*
 * Robolectric tests that drive the app's WeChat login and payment from the button tap through to
 * the answer coming back to the wxapi entry activities, against an in-process ApiServer. setUp
 * resets the session to logged out, subscribes a results collector to EventBus and installs a fake
 * WeChat package, so the SDK lets the app call it. Each test starts a flow on a real screen, then
 * calls answer to deliver WeChat's response. It then checks the screen, the session, the toast and
 * the server's store.
 */
package com.zhzm.ubabe.wxapi;

import static com.alvilia.ubabe.login.LoginSessionTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alvilia.ubabe.BuildInfo;
import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.helper.ShareHelper;
import com.alvilia.ubabe.core.helper.login.UserSession;
import com.alvilia.ubabe.core.helper.pay.PayResult;
import com.alvilia.ubabe.home.HomeActivity;
import com.alvilia.ubabe.lessonintro.CampPayOrderTest;
import com.alvilia.ubabe.lessonintro.LessonIntroductionActivity;
import com.alvilia.ubabe.lessonintro.OrderDetailActivity;
import com.alvilia.ubabe.login.PhoneLoginActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.lang.reflect.Field;

import apiserver.ApiServer;
import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** WeChat, installed here, answers the login and the payment in the entry activities. */
@RunWith(RobolectricTestRunner.class)
public class WeChatEntryTest {

    private ApiServer server;
    /**
     * Collects the pay results the app posts on EventBus; the pay tests read results.last after
     * answer returns.
     */
    private final CampPayOrderTest.Results results = new CampPayOrderTest.Results();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS pick a free port; start also stops any earlier server and points the
        // app at this one.
        server = ApiServer.start(0);
        // Loading and then logging out makes every test begin logged out, whatever session an
        // earlier test left saved.
        UserSession.getInstance().load();
        UserSession.getInstance().logout();
        // Must be matched by the unregister in tearDown, or a stale collector from an earlier test
        // would keep receiving events.
        EventBus.getDefault().register(results);
        // the host's part: WeChat with its signature and a pay-capable SDK level
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        // Makes the static field readable by get(null) whatever its declared access.
        signature.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // The package carries the signature the SDK itself holds, so its signature check on the
        // installed app matches.
        wechat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    @After
    public void tearDown() {
        // Runs before the server stops, so no late result from this test reaches the collector.
        EventBus.getDefault().unregister(results);
        server.stop();
    }

    /** WeChat's part: its answer sent to the entry activity it names under the installed id. */
    private static void answer(BaseResp resp, String entry) {
        // Empties the queue of started activities, so the next call after send returns only the
        // intent that send starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop the screens started so far
        }
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = BuildInfo.APPLICATION_ID;
        // Entry must be the simple class name; the full name is the app id plus ".wxapi." plus
        // that name.
        args.targetClassName = BuildInfo.APPLICATION_ID + ".wxapi." + entry;
        args.content = "weixin://sendresp";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // Adds the SDK's message token beside the response fields that toBundle wrote.
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Any entry other than "WXEntryActivity" maps to the pay entry class.
        Class<? extends Activity> type = entry.equals("WXEntryActivity") ? WXEntryActivity.class : WXPayEntryActivity.class;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the entry activity handles the delivered intent
        // as it would on a device.
        Robolectric.buildActivity(type, intent).setup();
    }

    private PhoneLoginActivity askWeChatToLogIn() {
        PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        login.findViewById(R.id.weixin_login_button).performClick();
        // The launch intent targets the WeChat package, which shows the SDK accepted the fake
        // install from setUp.
        assertEquals("com.tencent.mm", shadowOf(login).getNextStartedActivity().getComponent().getPackageName());
        return login;
    }

    private void login() throws Exception {
        // Seeds the SMS code on the server, so loginByPhone with the same number and code
        // succeeds; await then polls until the session reports it.
        server.store.smsCodes.put("13800000001", "1234");
        UserSession.getInstance().loginByPhone(null, "13800000001", "1234");
        await(() -> UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void authorisedLoginLogsInAndTheMineTabShowsTheUser() throws Exception {
        // Home is opened on the mine tab first, so after login the test can check that its
        // not-logged-in group was hidden.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_radio_mine).performClick();
        PhoneLoginActivity login = askWeChatToLogIn();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wxcode1";
        answer(resp, "WXEntryActivity");
        // The login screen finishes only once the code has been exchanged and the session is
        // logged in.
        await(login::isFinishing);
        String nickname = ShareHelper.getInstance().getPreference(login, "weixin_nickname");
        // The nickname saved locally must equal the server's user_name for the user now logged in.
        assertEquals(nickname, server.store.find("users", "user_id", UserSession.getInstance().getUserId()).getString("user_name"));
        await(() -> nickname.equals(UserSession.getInstance().getUserInfo().userName));
        assertEquals(View.GONE, home.findViewById(R.id.not_login_view_group).getVisibility());
    }

    @Test
    public void cancelledLoginFails() {
        askWeChatToLogIn();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        answer(resp, "WXEntryActivity");
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertFalse(UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void cancelledPaymentLeavesTheOrderUnpaidAndReadyToPayAgain() throws Exception {
        login();
        // Order "3" comes from the server's seed data; pay_layout turns visible once the loaded
        // order shows as unpaid.
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("order_id", "3")).setup().get();
        await(() -> detail.findViewById(R.id.pay_layout).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.pay_wechat_button).performClick();
        // Waits until the latest dialog has closed, so the pay request has returned before the
        // answer is sent.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        TextView status = detail.findViewById(R.id.order_status_text_view);
        // Clearing the text means the later await can only pass after a fresh reload writes the
        // status again.
        status.setText("");
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        answer(resp, "WXPayEntryActivity");
        assertEquals(PayResult.PayChannel.WECHAT_PAY, results.last.channel);
        // The collector stores the code as text; "-2" is the string form of the ERR_USER_CANCEL
        // set above.
        assertEquals("-2", results.last.code);
        // the screen took the answer as its own and loaded the order again: still unpaid
        await(() -> status.getText().toString().equals("待支付"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.pay_layout).getVisibility());
        // The server-side order keeps status "1", so nothing marked it paid.
        assertEquals("1", server.store.find("orders", "id", "3").getString("status"));
    }

    @Test
    public void paidAnswerRunsTheScreensSuccessPath() throws Exception {
        login();
        LessonIntroductionActivity intro = Robolectric.buildActivity(LessonIntroductionActivity.class, new Intent().putExtra("camp_id", "1")).setup().get();
        await(() -> ((TextView) intro.findViewById(R.id.intro_pay_price_text_view)).length() > 0);
        intro.findViewById(R.id.pay_wechat_button).performClick();
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // A new PayResp keeps errCode at zero, the SDK's success code, so the screen takes its
        // success path.
        answer(new PayResp(), "WXPayEntryActivity");
        assertEquals(PayResult.PayStatus.SUCCESS, results.last.status);
        assertEquals("支付成功。", ShadowToast.getTextOfLatestToast());
        // On success the intro screen goes on to the order detail screen.
        assertEquals(OrderDetailActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }
}
