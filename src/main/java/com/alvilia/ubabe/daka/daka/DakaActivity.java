// Declaration only: filled by issue 7 (posting a check-in).
package com.alvilia.ubabe.daka.daka;

import com.alvilia.ubabe.core.BaseActivity;

/**
 * Writing a check-in for a lesson (extras campId, lessonId).
 */
public class DakaActivity extends BaseActivity {
}
