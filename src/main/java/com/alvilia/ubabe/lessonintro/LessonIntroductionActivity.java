// Declaration only: filled by issue 5 (camp introduction and payment).
package com.alvilia.ubabe.lessonintro;

import com.alvilia.ubabe.core.BaseActivity;

public class LessonIntroductionActivity extends BaseActivity {
}
