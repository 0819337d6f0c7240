/*
 * Hosts one WebView. Its client hands ubabe: URLs to the Router instead of loading them, and its
 * chrome client copies each page title into the title bar. The back key walks the WebView's
 * history before it closes the screen. formMode is read from the intent before any page loads, so
 * the keyboard resize and the close-after-route choice both stay fixed for the screen's life.
 */
package com.alvilia.ubabe.core;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.helper.Router;

/**
 * Web page screen for the "url" extra, titled by the page. Links to ubabe:// go through the
 * Router. With "biao_dan" (a form page) the page resizes above the keyboard, and the screen closes
 * once the submitted form hands on to a ubabe:// route.
 */
public class WebshellActivity extends BaseActivity {

    private WebView webView;
    private boolean formMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webshell);
        formMode = getIntent().getBooleanExtra("biao_dan", false);
        if (formMode) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        final TextView titleView = findViewById(R.id.title_bar_text_view);
        findViewById(R.id.title_bar_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any other URL returns false, so the WebView loads it itself; only URLs starting
                // with ubabe: are taken over.
                if (!url.startsWith("ubabe:")) {
                    return false;
                }
                Router.route(WebshellActivity.this, url);
                // The route starts before finish, so the next screen opens from this one and the
                // form screen then leaves the stack.
                if (formMode) {
                    finish();
                }
                // Returning true stops the WebView from trying to load the ubabe: URL itself.
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleView.setText(title);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        // Back steps through the pages visited in this WebView, and only with no history left does
        // it close the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is released before BaseActivity's teardown, which hides the loading dialog
        // and leaves ActivityStack.
        webView.destroy();
        super.onDestroy();
    }
}
