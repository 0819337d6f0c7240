/*
 * Shows and edits the user's delivery address. onCreate binds the four fields and calls
 * loadAddress, which posts to the address endpoint and fills the fields from the returned
 * ReceiverAddress. The area text comes back from CityPickerDialogActivity through
 * onActivityResult. onSubmit checks the inputs and sends all four values, then on success closes
 * the screen and posts a LoginSuccessEvent.
 */
package com.alvilia.ubabe.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.ApiRequest;
import com.alvilia.ubabe.core.BaseActivity;
import com.alvilia.ubabe.core.helper.Router;
import com.alvilia.ubabe.core.widget.citypicker.CityPickerDialogActivity;
import com.alvilia.ubabe.login.LoginSuccessEvent;
import com.alvilia.ubabe.mine.bean.ReceiverAddress;

import java.util.HashMap;
import java.util.Map;

import platform.http.callback.HttpCallback;
import platform.http.callback.SimpleCallback;

/**
 * 设置收货地址页面
 */
public class SetAddrActivity extends BaseActivity {
    private EditText receiverNameEdit;
    private EditText receiverPhoneEdit;
    private EditText receiverDetailEdit;
    private TextView areaView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setaddr);

        findViewById(R.id.title_bar_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.title_bar_text_view)).setText("收货地址");
        receiverNameEdit = findViewById(R.id.et_name);
        receiverPhoneEdit = findViewById(R.id.et_phone);
        receiverDetailEdit = findViewById(R.id.et_addr);
        areaView = findViewById(R.id.tv_area);
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit(v);
            }
        });
        // 先加载当前的地址，如果有。
        loadAddress();
    }

    /**
     * The loading indicator stays up until onFinish, which runs on success and on failure alike;
     * if the request fails, the fields stay empty for the user to fill in.
     */
    private void loadAddress() {
        showLoading();
        final HashMap<String, String> params = new HashMap<>();
        new ApiRequest("/userinfo/useraddress")
                .post(params, new HttpCallback<ReceiverAddress>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(ReceiverAddress data) {
                        receiverNameEdit.setText(data.receiverName);
                        receiverPhoneEdit.setText(data.receiverPhone);
                        receiverDetailEdit.setText(data.receiverDetailArea);
                        areaView.setText(data.receiverArea);
                    }
                });
    }

    /**
     * Request code 1000 must match the check in onActivityResult; changing one means changing the
     * other.
     */
    public void onSelectArea(View view) {
        startActivityForResult(new Intent(this, CityPickerDialogActivity.class), 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data == null) {
            return;
        }

        // resultCode is not checked, so any non-null data returned under 1000 replaces the area
        // text. The extra keys, including "ProviceName", must match the ones the picker writes.
        if (requestCode == 1000) {
            String provinceName = data.getStringExtra("ProviceName");
            String cityName = data.getStringExtra("CityName");
            String districtName = data.getStringExtra("DistrictName");
            // Parts are joined with single spaces: province A, city B and district C show as "A B
            // C".
            areaView.setText(provinceName + " " + cityName + " " + districtName);
        }
    }

    public void onSubmit(View view) {
        // Only name, phone and detail are required; an empty area is still submitted as an empty
        // string.
        if(TextUtils.isEmpty(receiverNameEdit.getText().toString()) ||
                TextUtils.isEmpty(receiverPhoneEdit.getText().toString()) ||
                TextUtils.isEmpty(receiverDetailEdit.getText().toString()))
        {
            Router.toast(this, "请填写全部资料");
            return ;
        }
        showLoading();
        final Map<String, String> param = new HashMap<>();
        param.put("receiver_name", receiverNameEdit.getText().toString());
        param.put("receiver_phone", receiverPhoneEdit.getText().toString());
        param.put("receiver_area", areaView.getText().toString());
        param.put("receiver_detail_area", receiverDetailEdit.getText().toString());
        // The address is saved with a GET request that carries these values as parameters.
        new ApiRequest("/userinfo/modifyaddress")
                .get(param, new SimpleCallback() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoading();
                    }

                    @Override
                    public void onSuccess() {
                        // After saving, posts LoginSuccessEvent on the EventBus so other screens can
                        // reload user data.
                        SetAddrActivity.this.finish();
                        EventBus.getDefault().post(new LoginSuccessEvent());
                    }
                });
    }
}
