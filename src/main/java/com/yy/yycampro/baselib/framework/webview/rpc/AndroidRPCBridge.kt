/*
 * JavaScript interface "AndroidRPCBridge": a server page answers an rpc call through
 * sendRpcCallResult(uuid, code, data), which completes the pending call in WebRPCManager.
 */
package com.yy.yycampro.baselib.framework.webview.rpc

import android.webkit.JavascriptInterface

class AndroidRPCBridge {

    @JavascriptInterface
    fun sendRpcCallResult(uuid: String, code: Int, data: String?) {
        WebRPCManager.onRpcCallReturn(uuid, code, data)
    }
}
