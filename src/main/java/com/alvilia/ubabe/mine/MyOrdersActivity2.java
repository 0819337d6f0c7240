// Declaration only: filled by issue 5 (my orders).
package com.alvilia.ubabe.mine;

import com.alvilia.ubabe.core.BaseActivity;

public class MyOrdersActivity2 extends BaseActivity {
}
