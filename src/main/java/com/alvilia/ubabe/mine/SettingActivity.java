/*
 * Settings screen with a back button, a fixed version label, links to web pages, logout, and cache
 * clearing with a size label. Taps on the title are counted to open the app data page. Logout
 * clears the session, finishes the activities tracked by ActivityStack and starts the splash
 * screen.
 */
package com.alvilia.ubabe.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.ActivityStack;
import com.alvilia.ubabe.core.AppConfig;
import com.alvilia.ubabe.core.AppWrapDataActivity;
import com.alvilia.ubabe.core.BaseActivity;
import com.alvilia.ubabe.core.WebshellActivity;
import com.alvilia.ubabe.core.helper.ToastHelper;
import com.alvilia.ubabe.core.helper.login.UserSession;
import com.alvilia.ubabe.core.util.CacheUtils;
import com.alvilia.ubabe.splash.SplashActivity;

public class SettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    SwitchCompat switchView;
    boolean checked;

    TextView cacheSizeView;
    TextView placeholderTextView;
    TextView unusedTextView;

    /**
     * Counts every title tap for the whole life of the activity and is never reset, so the data
     * page opens on taps 10, 20, 30 and so on.
     */
    private int clickCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        findViewById(R.id.title_bar_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.versionTV)).setText("v1.8.5");
        ((TextView) findViewById(R.id.title_bar_text_view)).setText("系统设置");

        // Every tenth tap on the title opens the app data page
        findViewById(R.id.title_bar_text_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCount++;
                if (clickCount % 10 ==0) {
                    Intent intent = new Intent(SettingActivity.this, AppWrapDataActivity.class);
                    startActivity(intent);
                }
            }
        });

        bindCacheSize();
    }

    /**
     * Each link opens WebshellActivity with its target in the "url" extra; onFeedback passes the
     * privacy-policy URL.
     */
    public void onUserTerm(View v) {
        Intent intent = new Intent(this, WebshellActivity.class);
        intent.putExtra("url",  AppConfig.getWebUrl());
        startActivity(intent);
    }

    public void onAbout(View v) {
        Intent intent = new Intent(this, WebshellActivity.class);
        intent.putExtra("url", AppConfig.getAboutUrl());
        startActivity(intent);
    }

    public void onLogout(View v) {
        UserSession.getInstance().logout();
        // Tracked activities are finished first, then the splash screen is started from this
        // context.
        ActivityStack.finishAll();
        startActivity(new Intent(this, SplashActivity.class));
    }

    public void onFeedback(View v) {
        Intent intent = new Intent(SettingActivity.this, WebshellActivity.class);
        intent.putExtra("url", AppConfig.getPrivacyPolicyUrl());
        startActivity(intent);
    }

    public void onClearCache(View v) {
        CacheUtils.clearCache();
        ToastHelper.toast("清理完成。");
        // The label is set to "0K" directly rather than reading the cache size again after
        // clearing.
        cacheSizeView.setText("0K");
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

    }

    /**
     * cacheSizeView is only assigned here, so onClearCache depends on onCreate having run this
     * first.
     */
    private void bindCacheSize() {
        cacheSizeView = findViewById(R.id.txt_setting_cache_size);
        cacheSizeView.setText(CacheUtils.getCacheSize());
    }
}
