/*
 * What the JS methods need from a page host: its WebView, closing it, and switching the capture
 * mode it shows. Written in Java so that Kotlin callers may read the WebView as the webView
 * property while hosts override getWebView().
 */
package com.yy.yycampro.baselib.framework.webview;

import android.webkit.WebView;

public interface IWebViewSupportMethod {
    WebView getWebView();

    void exit();

    default void updateCaptureMode(String mode) {
    }
}
