/*
 * Records one discover registration: uri, identifier, domain, optional callback, and the WebView
 * held only weakly so it can still be collected.
 */
package com.yy.yycampro.baselib.framework.webview.rpc

import android.webkit.WebView
import androidx.annotation.Keep
import com.yy.mobile.util.javascript.apiModule.IApiModule
import java.lang.ref.WeakReference

@Keep
internal data class RPCDiscover(
    val uri: String,
    val identifier: String,
    val webViewRef: WeakReference<WebView>,
    val domain: String,
    val callback: IApiModule.JsCallback?
)
