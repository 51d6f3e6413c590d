/*
 * Stand-in for the sign-in SDK's web page check: removes the JavaScript bridges that old WebViews
 * expose by default, so a verification page can reach none of them.
 */
package com.yy.udbauth.utils;

import android.webkit.WebView;

public class JsUtils {
    public static void checkWebView(WebView webView) {
        if (webView == null) return;
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }
}
