/*
 * Finds a module's generated binder class by name through reflection and wraps it in a per-finder
 * lookup, so an unknown module or method yields NOT_FOUND_METHOD rather than an exception.
 */
package com.yy.mobile.js

import com.yy.mobile.util.javascript.apiModule.IApiModule
import tv.athena.klog.api.KLog

/** 方法不存在时回给 H5 的结果（回调时与其他结果一样加单引号传给 JSON.parse） */
const val notMatchMethodResultStr = "{\"code\":-1,\"msg\":\"method not found\"}"

/**
 * 按 module 名找到生成的 binder
 */
object JsBinders {
    private const val TAG = "JsBinders"

    /** js 方法不存在时 JsModuleFinder.invoke 的返回值 */
    const val NOT_FOUND_METHOD = "js_method_not_found"

    /** 生成的 binder 所在的包 */
    const val BINDER_PACKAGE = "com.yy.yycampro.baselib.framework.webview.js.binder"

    fun findBinder(moduleName: String): JsBinder? {
        return try {
            // For moduleName "user" this loads BINDER_PACKAGE.user$$Binder; a missing class, a
            // failed instantiation or a class that isn't a JsBinder is caught here and gives null.
            Class.forName("$BINDER_PACKAGE.$moduleName\$\$Binder").newInstance() as JsBinder
        } catch (e: Exception) {
            KLog.w(TAG, "no binder for module $moduleName: $e")
            null
        }
    }

    fun onMethodNoExists(callback: IApiModule.JsCallback?) {
        callback?.invokeCallback("'$notMatchMethodResultStr'")
    }
}

/**
 * 一个 js module 的 binder 查找与调用，obj 为本 finder 自身（binder 按它区分页面）
 */
class JsModuleFinder(private val moduleName: String) {
    /**
     * The lookup runs once, on the first invoke or release, and its result is cached, null
     * included, so a failed lookup isn't retried; the binder is injected with this finder before
     * it is stored.
     */
    private val binder: JsBinder? by lazy { JsBinders.findBinder(moduleName)?.also { it.inject(this) } }

    fun invoke(method: String?, param: String?, callback: IApiModule.JsCallback?, jsParam: JsApiParam?): String? {
        val b = binder
        // A missing binder, a null method or a method the binder lacks all return
        // NOT_FOUND_METHOD, and the callback is not called here.
        if (b == null || method == null || !b.contains(method)) {
            return JsBinders.NOT_FOUND_METHOD
        }
        return b.invoke(this, method, param, callback, jsParam)
    }

    fun release() {
        binder?.release(this)
    }
}
