package com.alvilia.ubabe.core;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alvilia.ubabe.BuildInfo;
import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.helper.channel.ChannelInfoReader;
import com.alvilia.ubabe.core.helper.login.UserSession;

import java.io.File;
import java.util.Map;

import device.id.util.DeviceIdUtils;

/**
 * The hidden page behind ten taps on the settings title: what this package was wrapped with (its
 * build, version and the channel data of its signing block) and what it runs with (device id,
 * server, user, push id), as text to read out for support.
 */
public class AppWrapDataActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_wrap_data);
        ((TextView) findViewById(R.id.title_bar_text_view)).setText("应用数据");
        findViewById(R.id.title_bar_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        StringBuilder text = new StringBuilder();
        line(text, "应用", BuildInfo.APPLICATION_ID);
        line(text, "版本", CommonParams.getAppVersion() + " (" + BuildInfo.VERSION_CODE + ")");
        line(text, "构建", BuildInfo.BUILD_TYPE + " " + BuildInfo.FLAVOR + " " + BuildInfo.BUILD_TIME);
        line(text, "渠道", CommonParams.getChannel() + " " + CommonParams.getFullChannel());
        // getPackageCodePath is this package's APK file. A null result is skipped, so the page
        // still shows when there are no channel extras.
        Map<String, String> extras = ChannelInfoReader.readExtras(new File(getPackageCodePath()));
        if (extras != null) {
            for (Map.Entry<String, String> extra : extras.entrySet()) {
                line(text, "渠道 " + extra.getKey(), extra.getValue());
            }
        }
        line(text, "设备", DeviceIdUtils.getDeviceId(this));
        line(text, "服务器", AppConfig.getApiUrl());
        // Shown as the session holds it, whether or not a user is logged in.
        line(text, "用户", UserSession.getInstance().getUserId());
        line(text, "推送", AppConfig.pushClientId);
        ((TextView) findViewById(R.id.app_data_text_view)).setText(text);
    }

    private static void line(StringBuilder text, String name, String value) {
        // Each field gets one "name：value" line. A null value is appended as the text "null".
        text.append(name).append("：").append(value).append('\n');
    }
}
