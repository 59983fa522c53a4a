// Plain stand-in for the Ping++ payment SDK (com.pingplusplus.android, not served by a registry;
// billing is not rebuilt): a payment shown as a web page. The constructor makes the WebView and lets
// the subclass set it up; startPayment lets the subclass pick the page, which loadUrl shows. Nothing
// in this build starts one, and nothing reports a payment back: a charge stays unpaid.
package com.pingplusplus.android;

import android.app.Activity;
import android.net.Uri;
import android.webkit.ValueCallback;

import org.json.JSONObject;

import java.util.Map;

public abstract class BaseWebPayment {
    public final Activity activity;
    protected final WebViewEx webView;
    protected String channel;
    protected String url;
    protected ValueCallback<Uri[]> filePathCallback;

    public BaseWebPayment(Activity activity, JSONObject charge) {
        this.activity = activity;
        this.webView = new WebViewEx(activity);
        setupWebView();
    }

    protected abstract void startPayment(JSONObject payParams);

    protected void setupWebView() {
    }

    protected void loadUrl(String url, Map<String, String> headers) {
        if (headers == null) {
            webView.loadUrl(url);
        } else {
            webView.loadUrl(url, headers);
        }
    }
}
