package com.yy.yycampro.baselib.framework.webview.rpc

import androidx.annotation.Keep
import com.yy.mobile.util.javascript.apiModule.IApiModule

/**
 * RPC通道请求
 *
 */
@Keep
internal data class RPCRequest(
    val requestId:String,
    val uri: String,
    val callback:IApiModule.JsCallback?
)
