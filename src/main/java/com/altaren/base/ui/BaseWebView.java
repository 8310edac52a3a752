/*
 * One stateless static method configures whichever WebView it is given, changing that view's
 * settings and client in place.
 */
package com.altaren.base.ui;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class BaseWebView {
    /**
     * JavaScript and DOM storage on; pages open inside the view.
     */
    public static void settingDefault(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Replaces any client set on this view earlier.
        webView.setWebViewClient(new WebViewClient());
    }
}
