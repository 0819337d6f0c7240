// Declaration only: filled by issue 3 (phone login).
package com.alvilia.ubabe.login;

import com.alvilia.ubabe.core.BaseActivity;

public class PhoneLoginActivity extends BaseActivity {
}
