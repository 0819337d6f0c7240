// Declaration only: filled by issue 3 (profile confirmation after login).
package com.alvilia.ubabe.login;

import com.alvilia.ubabe.core.BaseActivity;

public class ConfirmProfileActivity extends BaseActivity {
}
