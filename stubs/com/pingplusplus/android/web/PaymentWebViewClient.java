// Plain stand-in for the Ping++ payment SDK (com.pingplusplus.android.web.PaymentWebViewClient, not
// served by a registry), as WebViewPayment in this package creates it: the payment page's client.
// Pages load in the WebView as WebViewClient does; links to payment apps (non-http schemes) are not
// followed, since billing is not rebuilt.
package com.pingplusplus.android.web;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pingplusplus.android.WebViewEx;

class PaymentWebViewClient extends WebViewClient {
    final WebViewPayment payment;
    final WebViewEx webView;

    PaymentWebViewClient(WebViewPayment payment, WebViewEx webView) {
        this.payment = payment;
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return !(url.startsWith("http://") || url.startsWith("https://"));
    }
}
