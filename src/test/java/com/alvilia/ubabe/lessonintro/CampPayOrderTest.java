/*
 * Robolectric tests that drive the camp introduction, coupon chooser, order list, order detail and
 * coupon pages against an ApiServer whose store the tests seed, read and change directly. Each
 * test starts logged out, with a server started in setUp and the Results subscriber registered on
 * the default EventBus, and most log in by phone through login() first. Screens are reached
 * through Router (open checks which activity it started) or by building an activity from the
 * intent the previous screen started. Loading is asynchronous, so the tests poll with await and
 * idle the main looper before reading rows. Payments are judged by the PayResult events Results
 * keeps, by toasts and by the server's orders list.
 */
package com.alvilia.ubabe.lessonintro;

import static com.alvilia.ubabe.login.LoginSessionTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.WebshellActivity;
import com.alvilia.ubabe.core.helper.Router;
import com.alvilia.ubabe.core.helper.login.UserSession;
import com.alvilia.ubabe.core.helper.pay.PayResult;
import com.alvilia.ubabe.core.helper.registration.UserInfoUpdatedEvent;
import com.alvilia.ubabe.home.HomeActivity;
import com.alvilia.ubabe.login.PhoneLoginActivity;
import com.alvilia.ubabe.mine.CouponActivity;
import com.alvilia.ubabe.mine.MyOrdersActivity2;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.net.HttpURLConnection;
import java.net.URL;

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

/** Camp introduction with coupons and payment, my orders and an order's page, my coupons. */
@RunWith(RobolectricTestRunner.class)
public class CampPayOrderTest {

    /**
     * Started in setUp and stopped in tearDown; its store is where the tests seed SMS codes and
     * check orders and coupons.
     */
    private ApiServer server;
    /**
     * Shared by all steps of one test; a test that pays more than once clears its fields itself
     * before the next payment, as the third payment does.
     */
    private final Results results = new Results();

    /** Collects the PayResults PayManager posts and counts the user info reads. */
    public static class Results {
        /**
         * Null until the first PayResult arrives; tests reset it to null so the next await waits
         * for a new answer rather than the old one.
         */
        public PayResult last;
        public int userInfoUpdates;

        /**
         * EventBus of this package calls methods named onEventMainThread by their parameter type,
         * on the main thread, so this catches every PayResult posted while registered.
         */
        public void onEventMainThread(PayResult result) {
            last = result;
        }

        public void onEventMainThread(UserInfoUpdatedEvent event) {
            userInfoUpdates++;
        }
    }

    @Before
    public void setUp() throws Exception {
        // A new server per test gives each test the same seeded store, so counts such as three
        // orders and eleven coupons hold in every test.
        server = ApiServer.start(0);
        // The stored session is loaded and then logged out, so each test begins logged out
        // whatever an earlier run saved.
        UserSession.getInstance().load();
        UserSession.getInstance().logout();
        // Registration must come before any payment starts, or the first PayResult would be
        // missed.
        EventBus.getDefault().register(results);
    }

    @After
    public void tearDown() {
        // The default bus lives for the whole process, so a registration left behind would keep
        // collecting events during later tests.
        EventBus.getDefault().unregister(results);
        server.stop();
    }

    private void login() throws Exception {
        // The server is seeded with the SMS code for this number, so that loginByPhone below sends
        // the matching code.
        server.store.smsCodes.put("13800000001", "1234");
        UserSession.getInstance().loginByPhone(null, "13800000001", "1234");
        // Login finishes asynchronously; waiting here keeps the next page from loading in the
        // logged-out state.
        await(() -> UserSession.getInstance().isLoggedIn());
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
     * activity has no view with that id.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private <T extends Activity> T open(Class<T> type, String url) {
        Context app = RuntimeEnvironment.getApplication();
        Router.route(app, url);
        // getNextStartedActivity removes the intent from the application's queue, so a later read
        // sees only activities started after this one.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs the activity through create, start and resume with the intent Router built,
        // so the page sees the same extras a real launch would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Assumes the store appends new orders at the end and the list is not empty; on an empty list
     * the index is -1 and getJSONObject throws.
     */
    private JSONObject lastOrder() {
        JSONArray orders = server.store.list("orders");
        return orders.getJSONObject(orders.size() - 1);
    }

    @Test
    public void loggedOutIntroductionAsksForLoginAndReloadsAfterIt() throws Exception {
        LessonIntroductionActivity intro = open(LessonIntroductionActivity.class, "ubabe://campDetail?camp_id=2");
        // The price arrives from the server after the page opens; an empty text means the page has
        // not loaded yet.
        await(() -> text(intro, R.id.intro_price_text_view).length() > 0);
        assertEquals("原价：¥99.00", text(intro, R.id.intro_price_text_view));
        assertEquals("无可用优惠券", text(intro, R.id.intro_coupon_text_view));
        intro.findViewById(R.id.pay_alipay_button).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PhoneLoginActivity.class.getName(), next.getComponent().getClassName());
        // Still three orders, which is the seeded count, so paying while logged out opened the
        // login page without placing an order.
        assertEquals(3, server.store.list("orders").size());

        // logging in there shows the user's coupons here, and their row opens the chooser
        PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class, next).setup().get();
        // Switches to password login, so the password field is used instead of an SMS code.
        login.findViewById(R.id.switch_mode_button).performClick();
        ((TextView) login.findViewById(R.id.phone_edit_text)).setText("13800000001");
        ((TextView) login.findViewById(R.id.password_edit_text)).setText("123456");
        login.findViewById(R.id.login_button).performClick();
        // Polls the introduction page that is still open, which only changes if it reloads itself
        // once the login succeeds.
        await(() -> text(intro, R.id.intro_coupon_text_view).equals("11张可用"));
        intro.findViewById(R.id.intro_coupon_layout).performClick();
        assertEquals(CouponChooseActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chooserKeepsTickedCouponsOffScreen() throws Exception {
        login();
        LessonIntroductionActivity intro = open(LessonIntroductionActivity.class, "ubabe://campDetail?camp_id=1");
        await(() -> text(intro, R.id.intro_pay_price_text_view).length() > 0);
        intro.findViewById(R.id.intro_coupon_layout).performClick();
        CouponChooseActivity chooser = Robolectric.buildActivity(CouponChooseActivity.class,
                shadowOf(intro).getNextStartedActivity()).setup().get();
        // Without idling the main looper the RecyclerViews have not laid out their rows yet, and
        // getChildAt(0) would return null.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView only = chooser.findViewById(R.id.coupon_recycler_view);
        RecyclerView others = chooser.findViewById(R.id.add_coupon_recycler_view);
        // coupons 1, 3 and 11 (the last stackable one, below the screen), then back to the top
        only.getChildAt(0).findViewById(R.id.coupon_choose_checkbox).performClick();
        others.getChildAt(0).findViewById(R.id.coupon_choose_checkbox).performClick();
        // Scrolling far down makes the chooser bind the ninth row of the second list; before that
        // findViewHolderForAdapterPosition(8) returns null, since that row is not on screen.
        others.scrollBy(0, 10000);
        others.findViewHolderForAdapterPosition(8).itemView.findViewById(R.id.coupon_choose_checkbox).performClick();
        // Scrolling back pushes the ticked row off screen again, which is the case this test
        // checks.
        others.scrollBy(0, -10000);
        chooser.findViewById(R.id.positive_btn).performClick();
        // 199.00 minus the 60.00 that coupons 1 and 3 take off in the next test leaves 139.00, so
        // coupon 11 adds 15.00 and gives 124.00.
        await(() -> text(intro, R.id.intro_pay_price_text_view).equals("实付：¥124.00"));

        // reopened and confirmed unchanged, coupon 11's row is not drawn but stays chosen
        ((TextView) intro.findViewById(R.id.intro_pay_price_text_view)).setText("");
        intro.findViewById(R.id.intro_coupon_layout).performClick();
        Robolectric.buildActivity(CouponChooseActivity.class, shadowOf(intro).getNextStartedActivity()).setup().get()
                .findViewById(R.id.positive_btn).performClick();
        await(() -> text(intro, R.id.intro_pay_price_text_view).equals("实付：¥124.00"));
    }

    @Test
    public void introductionChoosesCouponsAndPaysByBothWays() throws Exception {
        login();
        LessonIntroductionActivity intro = open(LessonIntroductionActivity.class, "ubabe://campDetail?camp_id=1");
        await(() -> text(intro, R.id.intro_pay_price_text_view).length() > 0);
        assertEquals("原价：¥199.00", text(intro, R.id.intro_price_text_view));
        assertEquals("实付：¥199.00", text(intro, R.id.intro_pay_price_text_view));

        // one coupon of the single-choice list and one of the others
        intro.findViewById(R.id.intro_coupon_layout).performClick();
        CouponChooseActivity chooser = Robolectric.buildActivity(CouponChooseActivity.class,
                shadowOf(intro).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView only = chooser.findViewById(R.id.coupon_recycler_view);
        RecyclerView others = chooser.findViewById(R.id.add_coupon_recycler_view);
        // The first list holds two coupons, and one tick there plus one in the second list gives
        // the "1,3" that the order records further down.
        assertEquals(2, only.getAdapter().getItemCount());
        only.getChildAt(0).findViewById(R.id.coupon_choose_checkbox).performClick();
        others.getChildAt(0).findViewById(R.id.coupon_choose_checkbox).performClick();
        chooser.findViewById(R.id.positive_btn).performClick();
        // Confirming closes the chooser, and the introduction page gets the choice and prices
        // again.
        assertTrue(chooser.isFinishing());
        await(() -> text(intro, R.id.intro_pay_price_text_view).equals("实付：¥139.00"));
        assertEquals("-¥60.00", text(intro, R.id.intro_coupon_text_view));

        // Alipay's stand-in answers cancelled: the order stays unpaid and the page loads again
        intro.findViewById(R.id.pay_alipay_button).performClick();
        await(() -> results.last != null);
        assertEquals(PayResult.PayStatus.FAIL, results.last.status);
        assertEquals("6001", results.last.code);
        // getLatestDialog is the progress dialog shown while paying; it must be closed once the
        // PayResult has been posted.
        assertFalse("the spinner is hidden when the answer is in", ShadowDialog.getLatestDialog().isShowing());
        // Seeded three plus this payment gives four; each tap of a pay button places a new order,
        // and the count reaches seven by the Router step.
        assertEquals(4, server.store.list("orders").size());
        assertEquals("1", lastOrder().getString("status"));
        assertEquals("1,3", lastOrder().getString("coupon_ids"));
        // The order keeps the price after coupons, 199.00 minus 60.00, not the original price.
        assertEquals("139.00", lastOrder().getString("pay_price"));
        assertEquals("3", lastOrder().getString("stage"));

        // WeChat is not installed here: the order is placed and the payment refused
        intro.findViewById(R.id.pay_wechat_button).performClick();
        await(() -> "无法支付".equals(ShadowToast.getTextOfLatestToast()));
        // Five orders: WeChat's refusal comes after the order is placed, so a refused payment
        // still adds one.
        assertEquals(5, server.store.list("orders").size());

        // a paid answer (the test's own call) toasts and opens the order's page
        results.last = null;
        results.userInfoUpdates = 0;
        // Makes the next Alipay attempt answer 9000, which the PayResult below reports as SUCCESS,
        // unlike the cancelled 6001 answer above.
        PayTask.answerNextWith("9000");
        intro.findViewById(R.id.pay_alipay_button).performClick();
        await(() -> results.last != null);
        assertEquals(PayResult.PayStatus.SUCCESS, results.last.status);
        assertEquals("支付成功。", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        // The order page opened is the one just paid, the newest order on the server.
        assertEquals(lastOrder().getString("id"), next.getStringExtra("order_id"));
        // trackPaySuccess reads the user info again
        await(() -> results.userInfoUpdates >= 1);

        // Router's unifiedorder places a camp order through PayManager; payPage opens the pay page
        results.last = null;
        // type=2 with goodsId=2 leads to an order whose camp_id is 2, and it is the seventh order
        // after the six above.
        Router.route(intro, "ubabe://unifiedorder?type=2&goodsId=2");
        // Waits for a PayResult, since Router's order is paid right away through PayManager.
        await(() -> results.last != null);
        assertEquals("2", lastOrder().getString("camp_id"));
        assertEquals(7, server.store.list("orders").size());
        Router.route(intro, "ubabe://payPage?lessonId=5");
        String payPage = shadowOf(intro).getNextStartedActivity().getStringExtra("url");
        // The pay page URL is built from the server's own base URL, so the next line can load it
        // over HTTP.
        assertEquals(server.getUrl() + "/h5/pay?lesson_id=5", payPage);
        assertEquals(200, ((HttpURLConnection) new URL(payPage).openConnection()).getResponseCode());

        // the server keeps single-choice coupons to one per order
        java.util.HashMap<String, com.alvilia.ubabe.lessonintro.bean.Coupon> two = new java.util.HashMap<>();
        // Coupons 1 and 2 are the two in the single-choice list above; posting the event directly
        // sends both at once.
        two.put("1", null);
        two.put("2", null);
        EventBus.getDefault().post(new com.alvilia.ubabe.lessonintro.event.CouponCheckedEvent(two));
        await(() -> "此类优惠券每单限用一张".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void myOrdersOpenAnOrderThatOffersPayAgain() throws Exception {
        login();
        MyOrdersActivity2 orders = open(MyOrdersActivity2.class, "ubabe://order?status=0");
        ListView list = orders.findViewById(R.id.order_list_view);
        // status=0 lists all three seeded orders.
        await(() -> list.getAdapter().getCount() == 3);
        shadowOf(Looper.getMainLooper()).idle();
        // newest first: unpaid, paid, refunded
        assertEquals("待支付", ((TextView) list.getChildAt(0).findViewById(R.id.order_time_text_view)).getText().toString());
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.refunded_image_view).getVisibility());
        // Only the third row, the refunded order, shows the refunded image; the others keep it
        // INVISIBLE.
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.refunded_image_view).getVisibility());

        shadowOf(list).performItemClick(0);
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                shadowOf(orders).getNextStartedActivity()).setup().get();
        // The pay buttons appear only after the order has loaded and turns out to be unpaid.
        await(() -> detail.findViewById(R.id.pay_layout).getVisibility() == View.VISIBLE);
        assertEquals("待支付", text(detail, R.id.order_status_text_view));
        detail.findViewById(R.id.pay_alipay_button).performClick();
        await(() -> results.last != null);
        assertEquals("6001", results.last.code);
        // Order 3 is the unpaid one opened from the first row; a cancelled answer leaves its
        // status at "1".
        assertEquals("1", server.store.find("orders", "id", "3").getString("status"));
        detail.findViewById(R.id.pay_wechat_button).performClick();
        await(() -> "无法支付".equals(ShadowToast.getTextOfLatestToast()));

        // Builds the detail page from an order_id extra alone, the same extra the paid payment
        // above passes.
        Intent paid = new Intent().putExtra("order_id", "2");
        OrderDetailActivity paidDetail = Robolectric.buildActivity(OrderDetailActivity.class, paid).setup().get();
        await(() -> text(paidDetail, R.id.order_status_text_view).equals("已支付"));
        // For a paid order the pay buttons are GONE, not just hidden, so they take no space.
        assertEquals(View.GONE, paidDetail.findViewById(R.id.pay_layout).getVisibility());

        MyOrdersActivity2 refunded = open(MyOrdersActivity2.class, "ubabe://order?status=4");
        ListView refundedList = refunded.findViewById(R.id.order_list_view);
        // status=4 lists only the refunded order, one of the three.
        await(() -> refundedList.getAdapter().getCount() == 1);
    }

    @Test
    public void refreshedCouponRowShowsOnlyItsOwnInfoLines() throws Exception {
        login();
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
        RecyclerView rows = coupons.findViewById(R.id.couponRecyclerView);
        // Ten rows is a full first page of the eleven available coupons; the other test loads the
        // eleventh with onLoadMore.
        await(() -> rows.getAdapter().getItemCount() == 10);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("每单限用一张", ((TextView) rows.getChildAt(0).findViewById(R.id.coupon_info2)).getText().toString());
        // coupons 1 and 2 are used meanwhile: the first row now shows a coupon with one info line
        server.store.find("coupons", "id", "1").put("status", "1");
        server.store.find("coupons", "id", "2").put("status", "1");
        // Calls the refresh handler directly instead of a swipe, so the list is loaded again from
        // the server.
        coupons.onRefresh((SmartRefreshLayout) coupons.findViewById(R.id.refresh_layout));
        // Eleven coupons minus the two now used leaves nine, which fits on one page.
        await(() -> rows.getAdapter().getItemCount() == 9);
        shadowOf(Looper.getMainLooper()).idle();
        View first = rows.getChildAt(0);
        assertEquals("分享奖励券", ((TextView) first.findViewById(R.id.coupon_name_tv)).getText().toString());
        assertEquals("可与其他券叠加", ((TextView) first.findViewById(R.id.coupon_info1)).getText().toString());
        // The recycled first row must clear the second info line the earlier coupon filled, or its
        // old text would still show.
        assertEquals("", ((TextView) first.findViewById(R.id.coupon_info2)).getText().toString());
    }

    @Test
    public void couponsPageTheirHistoryAndUseNowGoesHome() throws Exception {
        login();
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
        RecyclerView rows = coupons.findViewById(R.id.couponRecyclerView);
        await(() -> rows.getAdapter().getItemCount() == 10);
        coupons.onLoadMore((SmartRefreshLayout) coupons.findViewById(R.id.refresh_layout));
        // Ten plus the one coupon on the next page gives eleven.
        await(() -> rows.getAdapter().getItemCount() == 11);

        coupons.findViewById(R.id.introduce_button_tv).performClick();
        assertEquals(WebshellActivity.class.getName(), shadowOf(coupons).getNextStartedActivity().getComponent().getClassName());
        coupons.findViewById(R.id.history_coupon_tv).performClick();
        CouponActivity history = Robolectric.buildActivity(CouponActivity.class,
                shadowOf(coupons).getNextStartedActivity()).setup().get();
        RecyclerView historyRows = history.findViewById(R.id.couponRecyclerView);
        // History shows two coupons; its rows come from the same layout but with a disabled,
        // relabelled use button.
        await(() -> historyRows.getAdapter().getItemCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        TextView used = historyRows.getChildAt(0).findViewById(R.id.use_button);
        assertEquals("已过期", used.getText().toString());
        assertFalse(used.isEnabled());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Picking the mine tab first unchecks the home tab, so the check below can only pass if
        // the use button switched back to home.
        home.findViewById(R.id.tab_radio_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((CompoundButton) home.findViewById(R.id.tab_radio_home)).isChecked());
        // This taps a row of the first coupon page, which stays alive after history was opened,
        // not a history row.
        rows.getChildAt(0).findViewById(R.id.use_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((CompoundButton) home.findViewById(R.id.tab_radio_home)).isChecked());
        assertTrue(coupons.isFinishing());

        // Clearing the store's coupon list gives the next page an empty answer, which shows the
        // no-data view and hides the refresh layout.
        server.store.list("coupons").clear();
        CouponActivity empty = Robolectric.buildActivity(CouponActivity.class).setup().get();
        await(() -> empty.findViewById(R.id.no_data_tv).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.refresh_layout).getVisibility());
    }
}
