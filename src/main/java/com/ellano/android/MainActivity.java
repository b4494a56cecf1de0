/*
 * Shows the bundled index.html page in a WebView with JavaScript turned on, and binds a JsHelper
 * tied to this activity so page scripts can reach it as android.
 */
package com.ellano.android;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class MainActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsHelper(this), "android");
        webView.loadUrl("file:///android_asset/index.html");
    }
}
