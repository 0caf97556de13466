/*
 * Builds a WebView with JavaScript enabled after the side bar's setup, sets it as content and
 * loads the address from the "URL" extra.
 */
package com.priritia.ccg.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A side-bar screen showing the web page given in the "URL" extra; links open inside it.
 */
public class WebActivity extends SideBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }
}
