/*
 * Runs a charge inside a WebView. startPayment reads the channel name and its URL from the
 * charge's credential object and loads that URL. setupWebView installs the page and chrome
 * clients, and both of them call back into this object. When a page asks for a file,
 * openFileChooser keeps the WebView's callback in a field and opens a system image picker.
 */
package com.pingplusplus.android.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import com.pingplusplus.android.BaseWebPayment;

import java.util.Objects;

import org.json.JSONObject;

public class WebViewPayment extends BaseWebPayment {
    boolean enabled = true;
    public WebViewPayment(Activity activity, JSONObject charge) {
        super(activity, charge);
    }
    @Override
    protected void startPayment(JSONObject payParams) {
        channel = payParams.optString("channel");
        JSONObject jsonObject = payParams.optJSONObject("credential");
        if (!"qgbc_wap".equals(channel)) {
            // For every channel other than qgbc_wap, the credential maps the channel name straight
            // to the URL string.
            url = jsonObject.optString(channel);
        } else {
            // this channel nests the URL inside an object
            url = jsonObject.optJSONObject(channel).optString("url");
        }
        loadUrl(url, null);
    }
    void openFileChooser(ValueCallback<Uri[]> filePathCallback) {
        // The callback is kept so the picked image can be sent back to the page when the activity
        // result for request code 2 comes in.
        this.filePathCallback = filePathCallback;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        // Request code 2 marks this picker's result in the activity's onActivityResult.
        activity.startActivityForResult(chooserIntent, 2);
    }
    @Override
    protected void setupWebView() {
        webView.setWebViewClient(new PaymentWebViewClient(this, Objects.requireNonNull(webView)));
        webView.setWebChromeClient(new ChromeClient(this, Objects.requireNonNull(webView)));
    }
}
