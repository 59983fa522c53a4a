// Plain stand-in for the Ping++ payment SDK (com.pingplusplus.android, not served by a registry):
// the chrome client of the payment WebView, with WebChromeClient's behaviour.
package com.pingplusplus.android;

import android.webkit.WebChromeClient;

public class BaseWebChromeClient extends WebChromeClient {
    public BaseWebChromeClient(WebViewEx webView) {
    }
}
