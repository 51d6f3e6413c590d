/*
 * Holds one RPC receiver's uri, identifier, domain and optional JS callback, reaching its WebView
 * only through a weak reference so that a stored receiver does not keep the WebView alive.
 */
package com.yy.yycampro.baselib.framework.webview.rpc

import android.webkit.WebView
import androidx.annotation.Keep
import com.yy.mobile.util.javascript.apiModule.IApiModule
import java.lang.ref.WeakReference

/**
 * RPC通道的接收者
 *
 */
@Keep
internal data class RPCReceiver(
    val uri: String,
    val identifier: String,
    val webViewRef: WeakReference<WebView>,
    val domain: String,
    val callback:IApiModule.JsCallback?
){
    override fun toString(): String {
        // The url is read fresh on every call and prints as null once the WebView has been
        // collected.
        val currentUrl = webViewRef.get()?.url
        return "RPCReceiver(uri='$uri', identifier='$identifier', domain='$domain', url='$currentUrl')"
    }
}
