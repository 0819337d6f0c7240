// Declaration only: filled by issue 4 (check-in record list).
package com.alvilia.ubabe.mine.checkrecord;

import com.alvilia.ubabe.core.BaseActivity;

public class CheckRecordListActivity extends BaseActivity {
}
