package unnamed

import com.yy.mobile.util.javascript.apiModule.IApiModule

/** The JS callback of a call that named none: results go nowhere. */
object EmptyJsCallback : IApiModule.JsCallback {
    override fun invokeCallback(result: String?) {}
}

/** The JS interface's name for it. */
object EmptyCallbacks {
    @JvmField
    val NONE: IApiModule.JsCallback = EmptyJsCallback
}
