// Declaration only: filled by issue 4 (lesson list).
package com.alvilia.ubabe.lessonlist;

import com.alvilia.ubabe.core.BaseActivity;

public class LessonListActivity extends BaseActivity {
}
