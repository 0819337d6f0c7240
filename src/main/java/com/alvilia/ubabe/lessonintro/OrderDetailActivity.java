// Declaration only: filled by issue 5 (order detail and pay).
package com.alvilia.ubabe.lessonintro;

import com.alvilia.ubabe.core.BaseActivity;

public class OrderDetailActivity extends BaseActivity {
}
