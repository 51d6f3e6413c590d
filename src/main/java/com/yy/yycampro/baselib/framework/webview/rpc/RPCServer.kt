package com.yy.yycampro.baselib.framework.webview.rpc

import android.webkit.WebView
import androidx.annotation.Keep
import com.yy.mobile.util.javascript.apiModule.IApiModule
import java.lang.ref.WeakReference

/**
 * RPC通道的服务端
 *
 */
@Keep
internal data class RPCServer(
    val uri: String,
    val identifier: String,
    val webViewRef: WeakReference<WebView>,
    val domain: String,
    val callback:IApiModule.JsCallback?
)
