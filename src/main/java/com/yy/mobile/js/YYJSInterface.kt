/*
 * Exposes this object to page JavaScript as AndroidJSInterfaceV2 and sends results back into the
 * page as generated scripts. Page calls reach invoke, which logs them and hands them to
 * YYCrossInterface. Callback names are turned into NamedJsCallback objects by genJsCallBackByName,
 * and those run scripts through loadUrl or evaluateJavascript. Before each callback,
 * preCheckloadUrl checks the host Activity and the isRelease flag. Because release sets that flag
 * and initialize clears it, callbacks are dropped after release until initialize runs again.
 */
package com.yy.mobile.js

import android.annotation.SuppressLint
import android.app.Activity
import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.google.gson.Gson
import com.yy.mobile.util.javascript.ResultData
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.javascript.apiModule.NamedJsCallback

import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONObject

import tv.athena.klog.api.KLog

import unnamed.LogUtil
import unnamed.EmptyCallbacks

/**
 * 旧版本yy JSInterface js交互类
 */
class YYJSInterface(wv: WebView) : YYCrossInterface() {

    companion object {
        private const val TAG = "YYJSInterface"
    }

    /**
     * Held weakly, so this object does not keep the WebView reachable; every use goes through
     * getWebView and tolerates null.
     */
    private val mWebView = WeakReference(wv)
    private val isRelease = AtomicBoolean(false)

    fun getWebView(): WebView? {
        return mWebView.get()
    }

    /** 用于执行callback */
    val mMainThreadTool = ToMainThread()


    /**
     * Registering the bridge and clearing isRelease after super.initialize allows the same
     * instance to be reused after an earlier release.
     */
    override fun initialize(param: (() -> JsApiParam)?) {
        super.initialize(param)
        KLog.i(TAG, "addJavascriptInterface: AndroidJSInterfaceV2")
        getWebView()?.addJavascriptInterface(this, "AndroidJSInterfaceV2")
        isRelease.set(false)
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    override fun invoke(module: String, name: String, parameters: String, callback: String?): String {
        LogUtil.logInvoke(module, name, parameters)
        return super.invoke(module, name, parameters, callback)
    }

    /**
     * Setting isRelease last makes any callback that runs afterwards stop in preCheckloadUrl.
     */
    override fun release() {
        super.release()
        getWebView()?.removeJavascriptInterface("AndroidJSInterfaceV2")
        KLog.i(TAG, "removeJavascriptInterface: AndroidJSInterfaceV2")
        isRelease.set(true)
    }

    override fun genJsCallBackByName(callbackId: String?) = genJSCallback(callbackId)


    /**
     * 生成JsCallback封装对象，用于invoke过程回调JS.
     *
     * @param callbackName 回调名称.
     */
    private fun genJSCallback(callbackName: String?) = if (callbackName.isNullOrEmpty()) {
        // A null or empty name, including the empty callback the adapter produces, gets
        // EmptyCallbacks.NONE instead of a named callback.
        EmptyCallbacks.NONE
    } else {
        object : NamedJsCallback() {

            override fun getCallbackName() = callbackName

            /**
             * This path wraps the result in JSON.parse, so resultData must already be a JavaScript
             * string literal such as '{"a":1}'.
             */
            override fun invokeCallback(resultData: String) {
                invokeJSCallback(callbackName, resultData)
            }

            fun invokeCallbackWithoutJsonParse(jsonParam: String) {
                invokeJSCallbackWithOutJsonParse(callbackName, jsonParam)
            }
        }
    }


    /**
     * 调用webView中JavaScript回调（通过loadUrl）.
     */
    private fun invokeJSCallback(cbName: String, jsonParam: String) {
        mMainThreadTool.run {
            try {
                // Leaves only the run block, abandoning this one callback.
                if (preCheckloadUrl(cbName)) return@run
                val jsUrl = genInvokeStr(cbName, jsonParam, true)
                KLog.i(TAG, "invokeJSCallback : %s", jsUrl)

                // 调用webview 回调接口
                getWebView()?.loadUrl(jsUrl)
            } catch (t: Throwable) {
                KLog.e(TAG, t.message ?: t.toString())
            }
        }
    }

    /**
     * 调用webView中JavaScript回调（通过evaluateJavaScript，失败时改用loadUrl）.
     */
    private fun invokeJSCallbackWithOutJsonParse(cbName: String, jsonParam: String) {
        mMainThreadTool.run {
            try {
                if (preCheckloadUrl(cbName)) return@run
                val jsUrl = genInvokeStr(cbName, jsonParam, false)

                // 调用webView 回调接口
                try {
                    // If evaluateJavascript throws, the same script is retried through loadUrl.
                    getWebView()?.evaluateJavascript(jsUrl, null)
                } catch (t: Throwable) {
                    KLog.e(TAG, t.message ?: t.toString())
                    getWebView()?.loadUrl(jsUrl)
                }
            } catch (t: Throwable) {
                KLog.e(TAG, t.message ?: t.toString())
            }
        }
    }

    /**
     * 预检查页面状态，返回true表示不执行回调
     */
    private fun preCheckloadUrl(cbName: String): Boolean {
        // Defaults to skipping. A missing WebView, a non-Activity context, a finishing or
        // destroyed Activity, or a released bridge all return true.
        val context = getWebView()?.context
        var result = true
        if (context != null && context is Activity) {
            KLog.i(TAG, "${context} cbName: ${cbName},isFinishing: ${context.isFinishing},"
                + " isDestory:${context.isDestroyed}, webview isRelease: ${isRelease.get()}")
            if (!context.isFinishing && !context.isDestroyed && !isRelease.get()) {
                result = false
            }
        }
        return result
    }

    private fun genInvokeStr(cbName: String, jsonParam: String, needParseJson: Boolean): String {
        // Names carrying the adapter's IDENTIFY prefix came from URL interception and call a plain
        // global function; other names go through window.GLApiCore.
        return if (cbName.startsWith(YYJSInterfaceAdapter.IDENTIFY)) {
            genCommonH5InvokeStr(cbName, jsonParam, needParseJson)
        } else {
            genYYH5InvokeStr(cbName, jsonParam, needParseJson)
        }
    }

    private fun genYYH5InvokeStr(cbName: String, jsonParam: String, needParseJson: Boolean): String {
        KLog.d(TAG, "genYYH5InvokeStr. cb: $cbName, param: $jsonParam, needParseJson: $needParseJson")
        val url = if (needParseJson) {
            "javascript:try{window.GLApiCore.invokeWebMethod('%s',JSON.parse(%s))}catch(e){if(console)console.log(e)}"
        } else {
            "javascript:try{window.GLApiCore.invokeWebMethod('%s',%s)}catch(e){if(console)console.log(e)}"
        }
        // Example: cb1 with '{"a":1}' and parsing on gives
        // invokeWebMethod('cb1',JSON.parse('{"a":1}')), and a script error is only logged to the
        // console.
        return String.format(url, cbName, jsonParam)
    }

    // 通用H5 js交互封装
    private fun genCommonH5InvokeStr(cbName: String, jsonParam: String, needParseJson: Boolean): String {
        KLog.d(TAG, "genCommonH5InvokeStr. cb: $cbName, param: $jsonParam, needParseJson: $needParseJson")
        val url = if (needParseJson) {
            "javascript:try{%s(JSON.parse(%s))}catch(e){if(console)console.log(e)}"
        } else {
            "javascript:try{%s(%s)}catch(e){if(console)console.log(e)}"
        }
        val wrapJsonParam = wrapResultData(jsonParam)
        // Example: sodolive#app.done becomes app.done(JSON.parse(`...`)), with the argument
        // produced by wrapResultData.
        return String.format(url, cbName.removePrefix(YYJSInterfaceAdapter.IDENTIFY), wrapJsonParam)
    }

    private fun wrapResultData(jsonParam: String): String {
        val gson = Gson()
        // Surrounding single quotes are stripped only for parsing; an already well-formed result
        // is returned in its original quoted form.
        val noSingleQuotes = jsonParam.removeSurrounding("'")
        val resultData = ResultData()
        try {
            val jStr = JSONObject(noSingleQuotes)
            // An object with code, msg and data passes through untouched. Anything else, including
            // arrays or values that JSONObject rejects, becomes the data of a new ResultData.
            if (jStr.has("code") && jStr.has("msg") && jStr.has("data")) {
                KLog.d(TAG, "genCommonH5InvokeStr-legal result $jsonParam")
                return jsonParam
            }
            resultData.data = gson.fromJson(noSingleQuotes, Any::class.java)
        } catch (e: Exception) {
            KLog.d(TAG, "genCommonH5InvokeStr-catchException ${e.localizedMessage}")
            resultData.data = gson.fromJson(noSingleQuotes, Any::class.java)
        }
        // Backticks make the serialized JSON a template literal, so it reaches the generated
        // script as a string.
        val result = "`" + gson.toJson(resultData) + "`"
        KLog.d(TAG, "genCommonH5InvokeStr-wrapResultData: $result")
        return result
    }
}
