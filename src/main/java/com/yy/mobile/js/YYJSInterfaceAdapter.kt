package com.yy.mobile.js

import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper

import java.util.concurrent.atomic.AtomicInteger

import tv.athena.klog.api.KLog

import unnamed.LogUtil

/**
 * 通过拦截URL的方式调用 YYJSInterface
 */
class YYJSInterfaceAdapter private constructor(private val yjsInterface: YYJSInterface?) {

    /**
     * Numbered from a counter shared by all instances, so log lines from different adapters can be
     * told apart.
     */
    private val tag = "YYJSInterfaceAdapter-${autoIncrementId.incrementAndGet()}"

    private fun invokeJsMethod(module: String, method: String, params: String, callback: String?) {
        KLog.i(tag, "invokeJsMethod: $module-$method: params: $params, cb: $callback. thread:${Thread.currentThread().name}")
        yjsInterface?.invoke(module, method, params, callback)
    }

    /**
     * 处理 jsbridge 协议的URL，返回true表示已拦截
     */
    fun shouldOverrideUrlLoading(url: String?): Boolean {
        LogUtil.logUrl("invoke: ", url, tag)
        if (url == null) {
            return false
        }
        val uri = Uri.parse(url)
        // Only the authority is compared; any other URL returns false and is left to normal
        // loading.
        if (SUPPORT_AUTHORITY != uri.authority) {
            return false
        }

        uri.pathSegments.let {
            if (it.size < 3) {
                KLog.e(tag, "Illeagle uri. example: sodolive://jsbridge/v1/[module]/[method]")
                return false
            }
            // Segment 0 is the version; for example, path segments [v1, user, getInfo] give module
            // user and method getInfo.
            val module = it[1]
            val method = it[2]
            val params = uri.getQueryParameter(PARAMS_KEY) ?: ""
            // A name such as app.onDone becomes sodolive#app.onDone; one failing the
            // dotted-identifier pattern, like alert(1), becomes empty.
            val callback = uri.getQueryParameter(CALLBACK_KEY)?.takeIf { CALLBACK_NAME.matches(it) }?.let { IDENTIFY + it } ?: ""
            if (Looper.myLooper() == Looper.getMainLooper()) {
                methodHandler.post {
                    invokeJsMethod(module, method, params, callback)
                }
            } else {
                invokeJsMethod(module, method, params, callback)
            }
        }
        // Returns true to mark the URL as handled, even when the posted call has not run yet.
        return true
    }

    companion object {
        private const val CALLBACK_KEY = "callback"
        private const val PARAMS_KEY = "params"
        const val IDENTIFY = "sodolive#"
        private const val SUPPORT_SCHEME = "sodolive" // sodolive://
        private const val SUPPORT_AUTHORITY = "jsbridge" // sodolive://jsbridge/v1/[module]/[method]?callback=[callback]&params=[params]
        private val CALLBACK_NAME = Regex("[A-Za-z_\$][\\w\$]*(\\.[A-Za-z_\$][\\w\$]*)*")

        private val autoIncrementId = AtomicInteger(0)

        private val methodInvokeThread = HandlerThread("YYJSInterfaceAdapter-${autoIncrementId.get()}")
        /**
         * The thread is started on first use, and its single looper runs posted calls one at a
         * time in post order.
         */
        private val methodHandler by lazy {
            if (methodInvokeThread.state == Thread.State.NEW) {
                methodInvokeThread.start()
            }
            Handler(methodInvokeThread.looper)
        }

        /**
         * 每次调用都创建新的YYJSInterfaceAdapter.
         */
        @JvmStatic
        fun obtain(yjsInterface: YYJSInterface?): YYJSInterfaceAdapter {
            return YYJSInterfaceAdapter(yjsInterface)
        }
    }
}
