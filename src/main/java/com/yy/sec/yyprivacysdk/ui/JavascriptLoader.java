/*
 * A Runnable that passes the given text to loadUrl on the WebView got from the PrivacyWebview, and
 * does nothing when there is no WebView.
 */
package com.yy.sec.yyprivacysdk.ui;

import android.webkit.WebView;

class JavascriptLoader implements Runnable {
    final PrivacyWebview webview;
    final String javascript;

    public JavascriptLoader(PrivacyWebview webview, String javascript) {
        this.webview = webview;
        this.javascript = javascript;
    }

    @Override
    public void run() {
        WebView w=PrivacyWebview.getWebView(webview);
        if (w == null) {
            return;
        }
        w.loadUrl(javascript);
    }
}
