/*
 * Result codes of the web RPC and lock calls, with the message sent to the page beside each code.
 */
package com.yy.yycampro.baselib.framework.webview.rpc

internal enum class WAErrorCode(val code: Int, val msg: String) {
    Success(0, "success"),
    InvalidParam(-1, "invalid param"),
    SystemError(-2, "system error")
}
