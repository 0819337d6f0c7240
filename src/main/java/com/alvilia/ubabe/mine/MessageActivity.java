// Declaration only: filled by issue 6 (messages).
package com.alvilia.ubabe.mine;

import com.alvilia.ubabe.core.BaseActivity;

public class MessageActivity extends BaseActivity {
}
