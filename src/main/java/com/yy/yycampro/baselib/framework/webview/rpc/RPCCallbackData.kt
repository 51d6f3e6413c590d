/*
 * Holds a result code, message and RPCResultData payload, kept by @Keep.
 */
package com.yy.yycampro.baselib.framework.webview.rpc

import androidx.annotation.Keep

@Keep
internal data class RPCCallbackData(
    val code: Int,
    val msg: String,
    val data: RPCResultData
)
