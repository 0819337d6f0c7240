// Declaration only: filled by issue 6 (invite family).
package com.alvilia.ubabe.mine;

import com.alvilia.ubabe.core.BaseActivity;

public class InviteHomeMemberActivity extends BaseActivity {
}
