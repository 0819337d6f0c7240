package com.alvilia.ubabe.home;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.ActivityStack;
import com.alvilia.ubabe.core.AppConfig;
import com.alvilia.ubabe.core.BaseActivity;
import com.alvilia.ubabe.core.helper.PrefsHelper;
import com.alvilia.ubabe.core.helper.Router;

/**
 * Privacy notice shown over HomeActivity until the user accepts it. Accepting is stored in the
 * prefs, so the notice does not show again; declining closes the app.
 */
public class PrivacyNoticeActivity extends BaseActivity implements View.OnClickListener {

  private static final String PRIVACY_ACCEPTED_KEY = "privacy_accepted";

  /**
   * Defaults to false, so a missing key counts as not accepted.
   */
  public static boolean isPrivacyAccepted() {
    return PrefsHelper.getBoolean(PRIVACY_ACCEPTED_KEY, false);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.privacy_notice_activity);
    this.findViewById(R.id.privacy_terms_button).setOnClickListener(this);
    this.findViewById(R.id.privacy_policy_button).setOnClickListener(this);
    this.findViewById(R.id.privacy_accept_button).setOnClickListener(this);
    this.findViewById(R.id.privacy_decline_button).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.privacy_terms_button:
        // Terms and policy open over the notice, which stays open until it gets an answer.
        Router.h5(this, AppConfig.getWebUrl());
        break;
      case R.id.privacy_policy_button:
        Router.h5(this, AppConfig.getPrivacyPolicyUrl());
        break;
      case R.id.privacy_accept_button:
        // Stored before finishing, so every later isPrivacyAccepted call returns true.
        PrefsHelper.putBoolean(PRIVACY_ACCEPTED_KEY, true);
        finish();
        break;
      case R.id.privacy_decline_button:
        // Finishes every activity in the stack, not only this one, so the app cannot be used
        // without accepting.
        ActivityStack.finishAll();
        break;
    }
  }

  @Override
  public void onBackPressed() {
    // The notice needs an answer; back does not slip past it.
  }
}
