/*
 * Sends an invitation to a family member. The user enters a phone number, picks a relation in a
 * dialog from AuthorityManager's relations list, and invite posts both to /userinfo/invite. The
 * relation is kept only as the text of relationView, which serves as both the chosen value and the
 * emptiness check. On success the screen toasts and closes; loading is hidden on success or
 * failure.
 */
package com.alvilia.ubabe.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.ApiRequest;
import com.alvilia.ubabe.core.BaseActivity;
import com.alvilia.ubabe.core.helper.Router;
import com.alvilia.ubabe.core.helper.login.UserSession;
import com.alvilia.ubabe.core.helper.registration.AuthorityManager;

import java.util.HashMap;
import java.util.List;

import platform.http.callback.SimpleCallback;

/**
 * Invites a family member by phone to follow the same baby (/userinfo/invite): when that phone
 * logs in, its profile is created for this baby with the relation chosen here.
 */
public class InviteHomeMemberActivity extends BaseActivity {

    private EditText phoneEdit;
    private TextView relationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_home_member);
        findViewById(R.id.title_bar_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title_bar_text_view)).setText("邀请家人");
        ((TextView) findViewById(R.id.invite_babe_name)).setText("邀请家人一起关注" + UserSession.getInstance().getBabeInfo().name + "的成长");
        phoneEdit = findViewById(R.id.invite_phone);
        relationView = findViewById(R.id.invite_relation);
        relationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is read on each tap, so the dialog's position maps back into the same
                // list it was built from.
                final List<String> relations = AuthorityManager.getInstance().relations;
                new AlertDialog.Builder(InviteHomeMemberActivity.this, R.style.single_choices_dialog)
                        .setTitle("家人是孩子的？")
                        .setItems(relations.toArray(new String[relations.size()]), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                relationView.setText(relations.get(which));
                            }
                        })
                        .show();
            }
        });
        findViewById(R.id.invite_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invite();
            }
        });
    }

    private void invite() {
        // The phone is trimmed both for this check and when sent; the relation text stays empty
        // until a choice is made.
        if (phoneEdit.getText().toString().trim().isEmpty() || relationView.getText().toString().isEmpty()) {
            Router.toast(this, "请填写全部资料");
            return;
        }
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phoneEdit.getText().toString().trim());
        params.put("relation", relationView.getText().toString());
        new ApiRequest("/userinfo/invite").post(params, new SimpleCallback() {
            @Override
            public void onSuccess() {
                Router.toast(InviteHomeMemberActivity.this, "邀请已发送，家人用这个手机号登录即可");
                finish();
            }

            @Override
            public void onFinish() {
                // Runs after success or failure, so the loading indicator is always hidden.
                super.onFinish();
                hideLoading();
            }
        });
    }
}
