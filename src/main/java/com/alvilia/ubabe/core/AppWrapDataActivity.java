// Declaration only: filled by issue 3 (settings' hidden page of the data the app holds).
package com.alvilia.ubabe.core;

public class AppWrapDataActivity extends BaseActivity {
}
