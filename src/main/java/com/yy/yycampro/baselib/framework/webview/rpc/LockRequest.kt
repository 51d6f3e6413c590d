/*
 * Describes one pending lock request: identifier, domain, optional callback, a WeakReference that
 * never keeps the WebView alive, and a thread-safe cancel flag starting false.
 */
package com.yy.yycampro.baselib.framework.webview.rpc

import android.webkit.WebView
import com.yy.mobile.util.javascript.apiModule.IApiModule
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

internal data class LockRequest(
    val identifier: String,
    val webViewRef: WeakReference<WebView>,
    val domain: String,
    val isCanceled: AtomicBoolean = AtomicBoolean(false),
    val callback: IApiModule.JsCallback?
)
