/*
 * Hands web-chrome events from the payment WebView back to its WebViewPayment: a page closing its
 * window destroys that view and triggers the activity's back handling, and file-input requests go
 * to the payment's image chooser.
 */
package com.pingplusplus.android.web;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.pingplusplus.android.BaseWebChromeClient;
import com.pingplusplus.android.WebViewEx;

class ChromeClient extends BaseWebChromeClient {
    final WebViewPayment payment;
    ChromeClient(WebViewPayment payment, WebViewEx webView) {
        super(webView);
        this.payment = payment;
    }
    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        window.destroy();
        payment.activity.onBackPressed();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        payment.openFileChooser(filePathCallback);
        // Returning true tells WebView that filePathCallback is now held and will be answered
        // later.
        return true;
    }
}
