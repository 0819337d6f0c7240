/*
 * Signs the user in by SMS code, by password or by WeChat. passwordMode decides whether the code
 * group or the password field shows, and which UserSession login method login calls. sendCode asks
 * /user/send_code for a code and, on success, starts a 60-second CountDownTimer that keeps the
 * send button disabled. The activity registers on EventBus in onCreate and closes itself when a
 * LoginEvent reaches onEventMainThread, so the login calls need no callback here.
 */
package com.alvilia.ubabe.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.ApiRequest;
import com.alvilia.ubabe.core.BaseActivity;
import com.alvilia.ubabe.core.event.LoginEvent;
import com.alvilia.ubabe.core.helper.ToastHelper;
import com.alvilia.ubabe.core.helper.login.UserSession;
import com.alvilia.ubabe.core.helper.registration.ApiCallback;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Login (ubabe://login): by phone and the code the server sends by SMS, by phone and password, or
 * by WeChat. Empty fields are refused before any request; the screen closes once UserSession posts
 * LoginEvent.
 */
public class PhoneLoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Sixty seconds, in milliseconds, between code requests.
     */
    private static final long CODE_INTERVAL = 60 * 1000;

    private EditText phoneEditText;
    private EditText codeEditText;
    private EditText passwordEditText;
    private Button sendCodeButton;
    private TextView switchModeButton;
    /**
     * False at start, so the screen opens in code mode.
     */
    private boolean passwordMode;
    /**
     * Kept so onDestroy can cancel a countdown that is still running.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        phoneEditText = findViewById(R.id.phone_edit_text);
        codeEditText = findViewById(R.id.code_edit_text);
        passwordEditText = findViewById(R.id.password_edit_text);
        sendCodeButton = findViewById(R.id.send_code_button);
        switchModeButton = findViewById(R.id.switch_mode_button);
        findViewById(R.id.title_bar_back_button).setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        switchModeButton.setOnClickListener(this);
        findViewById(R.id.login_button).setOnClickListener(this);
        findViewById(R.id.weixin_login_button).setOnClickListener(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Cancelling stops ticks from writing to the button after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back_button:
                finish();
                break;
            case R.id.send_code_button:
                sendCode();
                break;
            case R.id.switch_mode_button:
                passwordMode = !passwordMode;
                // The toggle button is labelled with the other mode, the one a tap switches to.
                findViewById(R.id.code_view_group).setVisibility(passwordMode ? View.GONE : View.VISIBLE);
                passwordEditText.setVisibility(passwordMode ? View.VISIBLE : View.GONE);
                switchModeButton.setText(passwordMode ? "验证码登录" : "密码登录");
                break;
            case R.id.login_button:
                login();
                break;
            case R.id.weixin_login_button:
                UserSession.getInstance().loginByWeixin(this);
                break;
        }
    }

    private void sendCode() {
        // Trimmed, so a phone entry made only of spaces counts as empty.
        String phone = phoneEditText.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastHelper.toast("请输入手机号");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        // Disabled before the request, so repeated taps send one request; it is enabled again only
        // on failure or when the countdown ends.
        sendCodeButton.setEnabled(false);
        new ApiRequest("/user/send_code").post(params, new ApiCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                ToastHelper.toast("验证码已发送");
                startCountDown();
            }

            @Override
            protected void onFailure(platform.http.result.BaseResult result) {
                super.onFailure(result);
                // Re-enabled so the user can ask for a code again straight away.
                sendCodeButton.setEnabled(true);
            }
        });
    }

    /** The code button stays disabled, counting the seconds, until another code may be asked for. */
    private void startCountDown() {
        // Ticks every second; onTick shows whole seconds left by integer division, so 42700 ms
        // shows as 42.
        countDownTimer = new CountDownTimer(CODE_INTERVAL, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeButton.setText((millisUntilFinished / 1000) + "秒");
            }

            @Override
            public void onFinish() {
                sendCodeButton.setText("获取验证码");
                // Once the full interval has passed, the button again offers a new code.
                sendCodeButton.setEnabled(true);
            }
        }.start();
    }

    private void login() {
        String phone = phoneEditText.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastHelper.toast("请输入手机号");
            return;
        }
        // The keyboard is hidden only after the phone check passes.
        hideSoftInput();
        if (passwordMode) {
            // The password is not trimmed, so leading or trailing spaces are sent as typed.
            String password = passwordEditText.getText().toString();
            if (TextUtils.isEmpty(password)) {
                ToastHelper.toast("请输入密码");
                return;
            }
            UserSession.getInstance().loginByPassword(this, phone, password);
        } else {
            String code = codeEditText.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                ToastHelper.toast("请输入验证码");
                return;
            }
            UserSession.getInstance().loginByPhone(this, phone, code);
        }
    }

    /**
     * Called on the main thread for each LoginEvent while the screen is registered.
     */
    public void onEventMainThread(LoginEvent event) {
        finish();
    }
}
