// Declaration only: filled by issue 3 (profile creation after login).
package com.alvilia.ubabe.login;

import com.alvilia.ubabe.core.BaseActivity;

public class EditProfileActivity extends BaseActivity {
}
