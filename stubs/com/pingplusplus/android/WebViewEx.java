// Plain stand-in for the Ping++ payment SDK (com.pingplusplus.android, not served by a registry):
// the WebView that shows a web payment page.
package com.pingplusplus.android;

import android.content.Context;
import android.webkit.WebView;

public class WebViewEx extends WebView {

    public WebViewEx(Context context) {
        super(context);
    }
}
