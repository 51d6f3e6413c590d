/*
 * Turns bridge URLs intercepted from a web view into module, method, params and callback, and
 * forwards them to a NewYYJSInterface. Only the URL's authority is checked, not its scheme. A call
 * made on the main thread is posted to one HandlerThread shared by all adapters. Calls on other
 * threads run in place.
 */
package com.yy.mobile.js

import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper

import java.util.concurrent.atomic.AtomicInteger

import tv.athena.klog.api.KLog

import unnamed.LogUtil

/**
 * Instances are made only through obtain. With a null interface, a matching URL is still consumed
 * but nothing is invoked.
 */
class NewYYJSInterfaceAdapter private constructor(private val yjsInterface: NewYYJSInterface?) {

    companion object {
        const val IDENTIFY = "sodolive#"
        private const val SUPPORT_SCHEME = "sodolive"
        private const val SUPPORT_AUTHORITY = "jsbridge"
        private const val PARAMS_KEY = "params"
        private const val CALLBACK_KEY = "callback"
        /**
         * A callback must be a dotted identifier such as "app.onResult". Anything else is dropped,
         * so only a plain function path is spliced into the generated script.
         */
        private val CALLBACK_NAME = Regex("[A-Za-z_\$][\\w\$]*(\\.[A-Za-z_\$][\\w\$]*)*")
        private val autoIncrementId = AtomicInteger(0)

        val methodInvokeThread = HandlerThread("YYJSInterfaceAdapter-${autoIncrementId.get()}")

        @JvmStatic
        fun obtain(yjsInterface: NewYYJSInterface?): NewYYJSInterfaceAdapter {
            return NewYYJSInterfaceAdapter(yjsInterface)
        }

        /**
         * The thread starts on first use. Every adapter then shares this one Handler.
         */
        private val methodHandler: Handler by lazy {
            methodInvokeThread.start()
            Handler(methodInvokeThread.looper)
        }
    }

    /**
     * Each instance gets a distinct tag, starting at "YYJSInterfaceAdapter-1".
     */
    private val tag = "YYJSInterfaceAdapter-${autoIncrementId.incrementAndGet()}"

    private fun invokeJsMethod(moduleName: String, methodName: String, params: String, callbackName: String) {
        val thread = Thread.currentThread()
        KLog.i(tag, "invokeJsMethod: $moduleName-$methodName: params: $params, cb: $callbackName. thread:${thread.name}")
        yjsInterface?.invoke(moduleName, methodName, params, callbackName)
    }

    fun shouldOverrideUrlLoading(url: String?): Boolean {
        LogUtil.logInvoke("invoke: ", url, tag)
        if (url == null) {
            return false
        }
        val uri = Uri.parse(url)
        if (SUPPORT_AUTHORITY != uri.authority) {
            return false
        }
        val pathSegment = uri.pathSegments
        if (pathSegment.size < 3) {
            KLog.e(tag, "Illeagle uri. example: $SUPPORT_SCHEME://jsbridge/v1/[module]/[method]")
            return false
        }

        val moduleName = pathSegment[1]
        val methodName = pathSegment[2]
        var params = uri.getQueryParameter(PARAMS_KEY) ?: ""

        // A missing or invalid callback gives "", which NewYYJSInterface maps to EmptyJsCallback.
        // A valid one gets the IDENTIFY prefix.
        val callbackName = uri.getQueryParameter(CALLBACK_KEY)?.takeIf { CALLBACK_NAME.matches(it) }?.let { IDENTIFY + it } ?: ""
        // Calls arriving on the main thread are moved to the method handler thread
        if (Looper.myLooper() == Looper.getMainLooper()) {
            methodHandler.post(object : Runnable {
                override fun run() {
                    invokeJsMethod(moduleName, methodName, params, callbackName)
                }

            })
        } else {
            invokeJsMethod(moduleName, methodName, params, callbackName)
        }
        // The URL is reported as handled even when the call was only posted and has not run yet.
        return true
    }

}
