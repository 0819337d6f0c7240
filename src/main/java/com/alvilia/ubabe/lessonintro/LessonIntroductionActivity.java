/*
 * Page state lives in intro. Each loadData result replaces it and refills the five text views, and
 * until it is first set onClick ignores every button except back. Four EventBus handlers run on
 * the main thread while the activity is registered, from onCreate until onDestroy. Starting a
 * payment sets paying and clears successSchema. A PayEvent that arrives during the payment records
 * its message as the route to follow. The PayResult ends the payment, follows that route only on
 * SUCCESS with a non-empty schema, and then reloads.
 */
package com.alvilia.ubabe.lessonintro;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.ApiRequest;
import com.alvilia.ubabe.core.BaseActivity;
import com.alvilia.ubabe.core.event.LoginEvent;
import com.alvilia.ubabe.core.helper.Router;
import com.alvilia.ubabe.core.helper.registration.ApiCallback;
import com.alvilia.ubabe.core.helper.login.UserSession;
import com.alvilia.ubabe.core.helper.pay.PayEvent;
import com.alvilia.ubabe.core.helper.pay.PayManager;
import com.alvilia.ubabe.core.helper.pay.PayResult;
import com.alvilia.ubabe.lessonintro.bean.CampIntroduction;
import com.alvilia.ubabe.lessonintro.bean.Coupon;
import com.alvilia.ubabe.lessonintro.event.CouponCheckedEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * A camp's introduction (ubabe://campDetail?camp_id=) with its price and the buy action: the
 * coupons chosen in CouponChooseActivity come back as CouponCheckedEvent and the price is asked
 * again with them; payment goes through PayManager, and after its outcome (PayResult) or a login
 * (LoginEvent) the page is loaded again.
 */
public class LessonIntroductionActivity extends BaseActivity implements View.OnClickListener {

    private String campId;
    /**
     * Null until the first /camp/detail response; each later response replaces it whole, coupons
     * and stage included.
     */
    private CampIntroduction intro;
    /**
     * Set while a payment started here runs, so that only the screen that paid takes its events.
     */
    private boolean paying;
    /**
     * Filled from PayEvent.message while paying. It is reset at each payment start so a schema
     * from an earlier payment is never followed.
     */
    private String successSchema;

    private TextView nameView;
    private TextView introView;
    private TextView priceView;
    private TextView couponView;
    private TextView payPriceView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_introduction);
        campId = getIntent().getStringExtra("camp_id");
        nameView = findViewById(R.id.intro_name_text_view);
        introView = findViewById(R.id.intro_text_view);
        priceView = findViewById(R.id.intro_price_text_view);
        couponView = findViewById(R.id.intro_coupon_text_view);
        payPriceView = findViewById(R.id.intro_pay_price_text_view);
        findViewById(R.id.title_bar_back_button).setOnClickListener(this);
        findViewById(R.id.intro_coupon_layout).setOnClickListener(this);
        findViewById(R.id.pay_wechat_button).setOnClickListener(this);
        findViewById(R.id.pay_alipay_button).setOnClickListener(this);
        // Registered before the first load, and unregistered in onDestroy before super, so events
        // reach only a live screen.
        EventBus.getDefault().register(this);
        loadData(null);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * couponIds (comma separated) is a new coupon choice; null keeps the one the server holds.
     */
    private void loadData(String couponIds) {
        Map<String, String> params = new HashMap<>();
        // A missing camp_id extra is sent as an empty string rather than left out.
        params.put("camp_id", campId == null ? "" : campId);
        if (couponIds != null) {
            params.put("coupon_ids", couponIds);
        }
        new ApiRequest("/camp/detail").post(params, new ApiCallback<CampIntroduction>() {
            @Override
            public void onSuccess(@NonNull CampIntroduction data) {
                intro = data;
                nameView.setText(data.name);
                introView.setText(data.intro);
                priceView.setText(getString(R.string.intro_price, data.priceText));
                couponView.setText(data.couponText);
                payPriceView.setText(getString(R.string.intro_pay_price, data.payPriceText));
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.title_bar_back_button) {
            finish();
        } else if (intro == null) {
            // Taps before the detail has loaded do nothing, since the coupon and pay branches read
            // intro.
            return;
        } else if (!UserSession.getInstance().isLoggedIn()) {
            // A logged-out user is routed to login instead; the LoginEvent handler reloads the
            // page afterwards.
            Router.route(this, "ubabe://login");
        } else if (id == R.id.intro_coupon_layout) {
            // With no coupons the chooser is not opened.
            if (intro.coupons.isEmpty()) {
                return;
            }
            // The coupons already marked checked are passed as the chooser's preselection, next to
            // the full list.
            ArrayList<Coupon> checked = new ArrayList<>();
            for (Coupon coupon : intro.coupons) {
                if (coupon.checked) {
                    checked.add(coupon);
                }
            }
            Intent intent = new Intent(this, CouponChooseActivity.class);
            intent.putExtra(CouponChooseActivity.couponListKey, intro.coupons);
            intent.putExtra(CouponChooseActivity.checkedCouponListKey, checked);
            // Started without a result; the choice comes back as a CouponCheckedEvent.
            startActivity(intent);
        } else if (id == R.id.pay_wechat_button || id == R.id.pay_alipay_button) {
            paying = true;
            successSchema = null;
            boolean wechat = id == R.id.pay_wechat_button;
            // An empty stage takes the plain camp payment; otherwise the staged variant gets
            // intro.stage. This gives four combinations of WeChat or Alipay with plain or staged.
            if (TextUtils.isEmpty(intro.stage)) {
                if (wechat) {
                    PayManager.getInstance().payCampWechat(this, campId);
                } else {
                    PayManager.getInstance().payCampAlipay(this, campId);
                }
            } else if (wechat) {
                PayManager.getInstance().payCampWechatStage(this, campId, intro.stage);
            } else {
                PayManager.getInstance().payCampAlipayStage(this, campId, intro.stage);
            }
        }
    }

    public void onEventMainThread(CouponCheckedEvent event) {
        // The map's keys are joined with commas, so keys "12" and "15" give "12,15", in the map's
        // iteration order. An empty map gives "", which is still sent as coupon_ids, unlike null.
        loadData(TextUtils.join(",", event.checkedMap.keySet()));
    }

    public void onEventMainThread(LoginEvent event) {
        loadData(null);
    }

    public void onEventMainThread(PayEvent event) {
        if (paying) {
            // A later PayEvent in the same payment overwrites the earlier message.
            successSchema = event.message;
        }
    }

    public void onEventMainThread(PayResult result) {
        // Results for payments this screen did not start are ignored.
        if (!paying) {
            return;
        }
        paying = false;
        if (result.status == PayResult.PayStatus.SUCCESS && !TextUtils.isEmpty(successSchema)) {
            Router.route(this, successSchema);
        }
        // Reloads whatever the status, so after a failure or a cancel the price and coupon state
        // are also shown fresh.
        loadData(null);
    }
}
