/*
 * What the JS methods need from a page host: its WebView, closing it, and switching the capture
 * mode it shows.
 */
package com.yy.yycampro.baselib.framework.webview

import android.webkit.WebView

interface IWebViewSupportMethod {
    fun getWebView(): WebView?

    fun exit()

    fun updateCaptureMode(mode: String) {}
}
