// Declaration only: filled by issue 3 (web shell: WebView for the "url" extra, "biao_dan" form mode).
package com.alvilia.ubabe.core;

public class WebshellActivity extends BaseActivity {
}
