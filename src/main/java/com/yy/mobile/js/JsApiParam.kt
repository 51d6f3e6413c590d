package com.yy.mobile.js

import android.app.Activity
import android.content.Context
import java.lang.ref.WeakReference

/**
 * 调用 js 方法时带给 binder 的参数，持有页面 Context 的弱引用
 */
open class JsApiParam {
    var contextHolder: WeakReference<out Context>? = null
}

/**
 * 需要在宿主 Activity 上执行的 js 方法，通过 jsMethodDelegate 转交
 */
open class BaseCrossProcessApiParam : JsApiParam() {
    var jsMethodDelegate: JsMethodDelegate? = null
}

interface JsMethodDelegate {
    fun executeJsMethod(listener: ExecuteJsMethod)
}

interface ExecuteJsMethod {
    fun onExecuteJsMethod(activity: Activity)
}

/**
 * binder 持有的方法对象若实现此接口，页面释放时会被调用 release
 */
interface JsLifecycleProvider {
    fun release()
}
