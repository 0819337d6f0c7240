/*
 * onCreate hides the pay buttons, registers with EventBus and loads the order. Each /order/detail
 * response refills the text views and shows the pay layout only when status equals
 * OrderDetail.STATUS_UNPAID. Either pay button sets paying and hands orderId to PayManager. The
 * next PayResult, whatever its status, clears the flag and reloads the order, so an order that is
 * now paid loses its pay layout.
 */
package com.alvilia.ubabe.lessonintro;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.ApiRequest;
import com.alvilia.ubabe.core.BaseActivity;
import com.alvilia.ubabe.core.helper.pay.PayManager;
import com.alvilia.ubabe.core.helper.registration.ApiCallback;
import com.alvilia.ubabe.core.helper.pay.PayResult;
import com.alvilia.ubabe.lessonintro.bean.OrderDetail;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * One order (ubabe://orderDetail?id=, extra "order_id"); an unpaid one offers to pay again by
 * WeChat or Alipay, and the order is loaded again after the payment's outcome.
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the "order_id" extra; if the extra is missing it is sent to the server as an empty
     * string.
     */
    private String orderId;
    /**
     * Set while a payment started here runs, so that only the screen that paid takes its result.
     */
    private boolean paying;

    private TextView campNameView;
    private TextView statusView;
    private TextView orderNumView;
    private TextView priceView;
    private TextView payPriceView;
    private TextView createdView;
    private TextView successView;
    private View payLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        orderId = getIntent().getStringExtra("order_id");
        campNameView = findViewById(R.id.order_camp_name_text_view);
        statusView = findViewById(R.id.order_status_text_view);
        orderNumView = findViewById(R.id.order_num_text_view);
        priceView = findViewById(R.id.order_price_text_view);
        payPriceView = findViewById(R.id.order_pay_price_text_view);
        createdView = findViewById(R.id.order_created_text_view);
        successView = findViewById(R.id.order_success_text_view);
        payLayout = findViewById(R.id.pay_layout);
        // Hidden until a response shows the order is unpaid, so neither pay button can be tapped
        // before the status is known.
        payLayout.setVisibility(View.GONE);
        findViewById(R.id.title_bar_back_button).setOnClickListener(this);
        findViewById(R.id.pay_wechat_button).setOnClickListener(this);
        findViewById(R.id.pay_alipay_button).setOnClickListener(this);
        // Paired with the unregister in onDestroy; PayResult events reach the handler below only
        // in between.
        EventBus.getDefault().register(this);
        loadData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void loadData() {
        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId == null ? "" : orderId);
        new ApiRequest("/order/detail").post(params, new ApiCallback<OrderDetail>() {
            @Override
            public void onSuccess(@NonNull OrderDetail order) {
                campNameView.setText(order.campName);
                statusView.setText(order.statusText);
                orderNumView.setText(getString(R.string.order_num, order.orderNum));
                priceView.setText(getString(R.string.intro_price, order.priceText));
                payPriceView.setText(getString(R.string.intro_pay_price, order.payPriceText));
                createdView.setText(order.createdAtText);
                successView.setText(order.successAtText);
                // equals is called on the constant, so a null status keeps the pay layout hidden.
                payLayout.setVisibility(OrderDetail.STATUS_UNPAID.equals(order.status) ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.title_bar_back_button) {
            finish();
        } else if (id == R.id.pay_wechat_button) {
            paying = true;
            // paying is set before the payment starts, so it is already true whenever that
            // payment's PayResult arrives.
            PayManager.getInstance().payOrderWechat(orderId, this);
        } else if (id == R.id.pay_alipay_button) {
            paying = true;
            PayManager.getInstance().payOrderAlipay(orderId, this);
        }
    }

    public void onEventMainThread(PayResult result) {
        // The flag is cleared before the reload, so only the first result after a tap triggers a
        // reload and later ones are ignored.
        if (paying) {
            paying = false;
            loadData();
        }
    }
}
