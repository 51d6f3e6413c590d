package com.yy.mobile.js

import android.webkit.ValueCallback

/**
 * 宿主 WebView 的代理，js 接口只通过它访问 WebView
 */
interface IProxyWebviewApi {
    fun addJavascriptInterface(any: Any, objName: String)

    fun removeJavascriptInterface(objName: String)

    fun loadUrl(jsUrl: String)

    fun evaluateJavascript(jsUrl: String, resultCallback: ValueCallback<String>?)

    /** 宿主页面已关闭时为 true，此时不再回调 js */
    fun checkIsFinish(): Boolean
}
