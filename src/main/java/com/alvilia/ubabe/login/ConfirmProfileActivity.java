package com.alvilia.ubabe.login;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.BaseActivity;
import com.alvilia.ubabe.core.helper.Router;
import com.alvilia.ubabe.core.helper.login.BabeInfo;
import com.alvilia.ubabe.core.helper.login.UserSession;
import com.alvilia.ubabe.core.helper.registration.AppSessionTracker;
import com.alvilia.ubabe.core.helper.registration.UserInfoUpdatedEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import de.greenrobot.event.EventBus;

/**
 * Shows the baby's profile as the server holds it (/userinfo/index through the session) for the
 * user to confirm (ubabe://confirmProfile): confirming goes home, editing reopens
 * ubabe://createProfile with these values.
 */
public class ConfirmProfileActivity extends BaseActivity {

    private TextView summaryView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_profile);
        // Made invisible rather than gone, so the title keeps its place; the screen is left only
        // through confirm or edit.
        findViewById(R.id.title_bar_back_button).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.title_bar_text_view)).setText("确认孩子资料");
        summaryView = findViewById(R.id.confirm_summary);
        findViewById(R.id.confirm_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.route(ConfirmProfileActivity.this, "ubabe://home");
            }
        });
        findViewById(R.id.confirm_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BabeInfo babe = UserSession.getInstance().getBabeInfo();
                // Name and birthday are URL-encoded because they may hold spaces, separators or
                // non-ASCII text; gender and grade go in as their raw codes.
                Router.route(ConfirmProfileActivity.this, "ubabe://createProfile?babeName=" + encode(babe.name)
                        + "&gender=" + babe.gender + "&grade=" + babe.grade + "&birthday=" + encode(babe.birthday));
                // Closing here keeps this screen off the back stack; the edit screen routes to a
                // fresh one after saving.
                finish();
            }
        });
        // Shows the cached profile at once instead of waiting for the fetch to return.
        bind();
        EventBus.getDefault().register(this);
        // Registering before the fetch means the update event it leads to reaches
        // onEventMainThread, which redraws the summary.
        AppSessionTracker.fetchUserInfo();
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the bus from delivering events to, or holding, a destroyed screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(UserInfoUpdatedEvent event) {
        bind();
    }

    private void bind() {
        BabeInfo babe = UserSession.getInstance().getBabeInfo();
        summaryView.setText("孩子姓名：" + babe.name + "\n性别：" + babe.getGenderText() + "\n年级：" + babe.getGradeText()
                + "\n出生日期：" + babe.birthday + "\n您是孩子的：" + babe.relation);
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this fallback is not reached
            // in practice.
            return "";
        }
    }
}
