/*
 * The contract of a generated per-module dispatcher: callers check contains before invoke, and
 * inject and release tie a caller object to the binder.
 */
package com.yy.mobile.js

import com.yy.mobile.util.javascript.apiModule.IApiModule

/**
 * 一个 js module 的方法分发器（生成在 BINDER_PACKAGE 下，类名为 "<module>$$Binder"）
 */
interface JsBinder {
    fun contains(method: String): Boolean

    fun getModuleName(): String

    fun inject(obj: Any)

    /**
     * JsModuleFinder passes itself as obj, the same object it gave to inject.
     */
    fun invoke(obj: Any, method: String?, param: String?, callback: IApiModule.JsCallback?, jsApiParam: JsApiParam?): String?

    fun release(obj: Any)
}
