/*
 * Plain activity whose only content is a WebView with JavaScript on, loading the URL from the
 * "url" extra.
 */
package com.lantera.qinghua.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the web page of the "url" extra (push and launch links "@>6&url").
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, tapped links would leave this view and open in an outside
        // browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra("url");
        // With no "url" extra the page stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
