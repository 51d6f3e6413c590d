/*
 * Connects a web view to the API modules. It registers itself with the page as
 * "AndroidJSInterfaceV2", turns callback names into JsCallback objects, and sends results back to
 * the page as javascript: URLs run on the main thread. Callback names that start with
 * NewYYJSInterfaceAdapter.IDENTIFY call a page function directly, with the result wrapped as a
 * ResultData. Other names go through window.GLApiCore.invokeWebMethod. initialize must run first.
 * After release the web view is dropped and queued main-thread work is cleared, so later callbacks
 * load nothing.
 */
package com.yy.mobile.js

import android.annotation.SuppressLint
import android.webkit.JavascriptInterface

import com.google.gson.Gson
import com.yy.mobile.util.javascript.ResultData
import com.yy.mobile.util.javascript.apiModule.NamedJsCallback
import com.yy.mobile.util.javascript.apiModule.IApiModule

import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONObject

import tv.athena.klog.api.KLog

import unnamed.LogUtil
import unnamed.EmptyJsCallback

open class NewYYJSInterface(webView: IProxyWebviewApi) : YYCrossInterface(){
    private var webView: IProxyWebviewApi? = null
    val mMainThreadTool: ToMainThread = ToMainThread()

    init {
        this.webView = webView
    }

    /**
     * The prefix is stripped, so "sodolive#app.cb" calls app.cb with the wrapped result. With
     * needParseJson true, that result is passed through JSON.parse first.
     */
    private fun genCommonH5InvokeStr(cbName :String ,jsonParam: String,needParseJson: Boolean) :String{
        KLog.d(TAG,"genCommonH5InvokeStr. cb: $cbName, param: $jsonParam, needParseJson: $needParseJson")

        // The try/catch means a missing page function only logs to the console and raises nothing
        // in the page.
        var result = "javascript:try{%s(%s)}catch(e){if(console)console.log(e)}"
        if (needParseJson) {
            result = "javascript:try{%s(JSON.parse(%s))}catch(e){if(console)console.log(e)}"
        }
        return String.format(result, cbName.removePrefix(NewYYJSInterfaceAdapter.IDENTIFY),wrapResultData(jsonParam))
    }

    private fun genInvokeStr(
        cbName: String,
        jsonParam: String,
        needParseJson: Boolean
    ): String {
        // The prefix is only present when the adapter validated and tagged the callback. Untagged
        // names go through GLApiCore.
        if (cbName.startsWith(NewYYJSInterfaceAdapter.IDENTIFY)) {
            return genCommonH5InvokeStr(cbName, jsonParam, needParseJson)
        } else {
            return genYYH5InvokeStr(cbName, jsonParam, needParseJson)
        }
    }

    /**
     * A null or empty name gives EmptyJsCallback, so modules can call back without checking for a
     * callback.
     */
    private fun genJSCallback(callbackName: String?): IApiModule.JsCallback {
        return if (callbackName != null && callbackName.isNotEmpty()) {
            object : NamedJsCallback() {
                override fun getCallbackName(): String {
                    return callbackName
                }

                override fun invokeCallback(param: String) {
                    invokeJSCallback(callbackName, param)
                }

                /**
                 * This sends the raw parameter with no JSON.parse and uses evaluateJavascript
                 * rather than loadUrl.
                 */
                fun invokeCallbackWithoutJsonParse(param: String) {
                    invokeJSCallbackWithOutJsonParse(callbackName, param)
                }
            }
        } else {
            EmptyJsCallback
        }
    }

    private fun genYYH5InvokeStr(cbName: String, jsonParam: String, needParseJson: Boolean): String {
        KLog.d(TAG, "genYYH5InvokeStr. cb: $cbName, param: $jsonParam, needParseJson: $needParseJson")

        var result = "javascript:try{window.GLApiCore.invokeWebMethod('%s',%s)}catch(e){if(console)console.log(e)}"
        if (needParseJson) {
            result = "javascript:try{window.GLApiCore.invokeWebMethod('%s',JSON.parse(%s))}catch(e){if(console)console.log(e)}"
        }
        // jsonParam is inserted as it is. When needParseJson is true, it must already be a JS
        // string expression for JSON.parse to accept it.
        return String.format(result, cbName, jsonParam)
    }

    private fun invokeJSCallback(cbName: String, jsonParam: String) {
        // The released check runs inside the runnable, so a release between posting and running is
        // still caught.
        mMainThreadTool.run(object : Runnable {
            override fun run() {
                try {
                    if (preCheckloadUrl(cbName))
                        return

                    val invokeStr = genInvokeStr(cbName, jsonParam, true)
                    KLog.i(TAG, "invokeJSCallback : %s", invokeStr)
                    webView?.loadUrl(invokeStr)
                } catch (throwable: Throwable) {
                    // Failures are logged and never reach the calling module.
                    KLog.e(TAG, throwable.message ?: throwable.toString())
                }
            }
        })
    }

    private fun invokeJSCallbackWithOutJsonParse(cbName: String, jsonParam: String) {
        mMainThreadTool.run(object : Runnable {
            override fun run() {
                try {
                    if (preCheckloadUrl(cbName))
                        return

                    val invokeStr = genInvokeStr(cbName, jsonParam, false)
                    // Fall back to loadUrl when evaluateJavascript fails
                    try {
                        webView?.evaluateJavascript(invokeStr,null)
                    } catch (throwable: Throwable) {
                        KLog.e(TAG, throwable.message ?: throwable.toString())
                        webView?.loadUrl(invokeStr)
                    }
                } catch (throwable: Throwable) {
                    KLog.e(TAG, throwable.message ?: throwable.toString())
                }
            }
        })
    }

    // True when the web view is gone, finished or released and nothing may be loaded
    private fun preCheckloadUrl(callbackName: String?): Boolean {
        if (webView != null && !webView!!.checkIsFinish() && !isRelease.get()) {
            return false
        } else {
            return true
        }
    }

    // Wraps the parameter into a ResultData unless it already has code, msg and data
    private fun wrapResultData(jsonParam: String): String {
        var result: String
        val gson = Gson()
        // One pair of surrounding single quotes is stripped, so a quoted JS literal can be parsed
        // as JSON.
        val json = jsonParam.removeSurrounding("'")
        val rd = ResultData()
        try {
            val obj = JSONObject(json)
            // '{"code":0,"msg":"ok","data":{}}' is returned unchanged, quotes included. '{"x":1}'
            // becomes a ResultData whose data is the Gson-parsed map {x=1.0}.
            if (obj.has("code")
                && obj.has("msg")
                && obj.has("data")
            ) {
                KLog.d(TAG,"genCommonH5InvokeStr-legal result " + jsonParam);
                return jsonParam
            }
            rd.data = gson.fromJson(json, Any::class.java)
        } catch (ex: Exception) {
            KLog.d(TAG,"genCommonH5InvokeStr-catchException " + ex.localizedMessage);
            rd.data = gson.fromJson(json, Any::class.java)
        }
        // The backticks make the JSON a JS template literal, so JSON.parse receives a string.
        result = "`" + gson.toJson(rd) + "`"
        KLog.d(TAG,"genCommonH5InvokeStr-wrapResultData: " + result);
        return result
    }

    override fun genJsCallBackByName(callbackId: String?): IApiModule.JsCallback? {
        return genJSCallback(callbackId)
    }

    companion object {
        private const val TAG = "NewYYJSInterface"
    }

    /**
     * Set by release and cleared by initialize. preCheckloadUrl reads it from main-thread
     * runnables.
     */
    private val isRelease = AtomicBoolean(false)


    @SuppressLint("AddJavascriptInterface")
    override fun initialize(param: (() -> JsApiParam)?) {
        // The module manager is built before registration, so the page never reaches invoke
        // without one.
        super.initialize(param)
        KLog.i(TAG, "addJavascriptInterface: AndroidJSInterfaceV2")
        webView?.addJavascriptInterface(this, "AndroidJSInterfaceV2")
        isRelease.set(false)
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    override fun invoke(
        module: String,
        name: String,
        parameters: String,
        callback: String?
    ): String {
        // The arguments are validated here before delegation, and the superclass validates them
        // again.
        LogUtil.validateArgs(module, name, parameters)

        return super.invoke(module, name, parameters, callback)
    }

    override fun release() {
        // Modules are released first. Then the interface is removed, the flag is set, the view is
        // dropped and pending main-thread tasks are cleared.
        super.release()
        webView?.removeJavascriptInterface("AndroidJSInterfaceV2")
        KLog.i(TAG, "removeJavascriptInterface: AndroidJSInterfaceV2")
        isRelease.set(true)
        webView = null
        mMainThreadTool.clear()
    }

}
