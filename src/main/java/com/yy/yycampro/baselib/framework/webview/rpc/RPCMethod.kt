/*
 * Exposes @JsMethod entry points that a page calls with a raw param string, an optional Context,
 * an optional JsCallback and an optional UiJsParam. Every entry point does the same thing: it
 * launches the matching WebRPCManager or WebLockManager call on CoroutineScopes.mainScope and returns an empty string
 * at once, so the bridge call never waits for the work. Because that return is always empty, any
 * result can reach the page only through the callback handed along. The class keeps no state
 * between calls.
 */
package com.yy.yycampro.baselib.framework.webview.rpc

import android.content.Context
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.yycampro.baselib.framework.webview.UiJsParam
import kotlinx.coroutines.launch
import unnamed.CoroutineScopes

@Suppress("unused")
class RPCMethod {

    private val TAG = "JsMethod-RPCMethod"

    /**
     * Hands param, callback and uiJsParam to WebRPCManager.broadcase; the empty return reaches the page
     * before that coroutine runs.
     */
    @JsMethod
    fun broadcase(
            @Param param: String,
            @Param context: Context?,
            @Param callback: IApiModule.JsCallback?,
            @Param uiJsParam: UiJsParam?
    ): String {
        val scope = CoroutineScopes.mainScope
        scope.launch {
            WebRPCManager.broadcase(uiJsParam, param, callback)
        }
        return ""
    }

    /**
     * Since this returns at once, any lock outcome can reach the page only through callback, which
     * may be null.
     */
    @JsMethod
    fun lock(
            @Param param: String,
            @Param context: Context?,
            @Param callback: IApiModule.JsCallback?,
            @Param uiJsParam: UiJsParam?
    ): String {
        val scope = CoroutineScopes.mainScope
        scope.launch {
            WebLockManager.lock(uiJsParam, param, callback)
        }
        return ""
    }

    /**
     * All handling of param happens inside WebRPCManager.registerRPCDiscover; this call only launches it.
     */
    @JsMethod
    fun registerRPCDiscover(
            @Param param: String,
            @Param context: Context?,
            @Param callback: IApiModule.JsCallback?,
            @Param uiJsParam: UiJsParam?
    ): String {
        val scope = CoroutineScopes.mainScope
        scope.launch {
            WebRPCManager.registerRPCDiscover(uiJsParam, param, callback)
        }
        return ""
    }

    /**
     * The coroutine is launched but not awaited, so nothing here reports whether
     * WebRPCManager.registerRPCServer succeeded.
     */
    @JsMethod
    fun registerRPCServer(
            @Param param: String,
            @Param context: Context?,
            @Param callback: IApiModule.JsCallback?,
            @Param uiJsParam: UiJsParam?
    ): String {
        val scope = CoroutineScopes.mainScope
        scope.launch {
            WebRPCManager.registerRPCServer(uiJsParam, param, callback)
        }
        return ""
    }

    /**
     * Each call launches its own coroutine, so repeated registrations are not merged or
     * deduplicated here.
     */
    @JsMethod
    fun registerReceiver(
            @Param param: String,
            @Param context: Context?,
            @Param callback: IApiModule.JsCallback?,
            @Param uiJsParam: UiJsParam?
    ): String {
        val scope = CoroutineScopes.mainScope
        scope.launch {
            WebRPCManager.registerReceiver(uiJsParam, param, callback)
        }
        return ""
    }

    /**
     * Same pattern: WebRPCManager.rpcCall gets uiJsParam first, then param, the reverse of this method's
     * parameter order.
     */
    @JsMethod
    fun rpcCall(
            @Param param: String,
            @Param context: Context?,
            @Param callback: IApiModule.JsCallback?,
            @Param uiJsParam: UiJsParam?
    ): String {
        val scope = CoroutineScopes.mainScope
        scope.launch {
            WebRPCManager.rpcCall(uiJsParam, param, callback)
        }
        return ""
    }

    /**
     * Launched separately from lock, so the order of a lock and a later unlock depends on how
     * mainScope schedules the two coroutines.
     */
    @JsMethod
    fun unlock(
            @Param param: String,
            @Param context: Context?,
            @Param callback: IApiModule.JsCallback?,
            @Param uiJsParam: UiJsParam?
    ): String {
        val scope = CoroutineScopes.mainScope
        scope.launch {
            WebLockManager.unlock(uiJsParam, param, callback)
        }
        return ""
    }

    /**
     * Mirrors registerRPCServer's dispatch, passing the same three arguments to
     * WebRPCManager.unregisterRPCServer.
     */
    @JsMethod
    fun unregisterPRCServer(
            @Param param: String,
            @Param context: Context?,
            @Param callback: IApiModule.JsCallback?,
            @Param uiJsParam: UiJsParam?
    ): String {
        val scope = CoroutineScopes.mainScope
        scope.launch {
            WebRPCManager.unregisterRPCServer(uiJsParam, param, callback)
        }
        return ""
    }

    /**
     * Pairs with registerRPCDiscover; both only launch work on mainScope and return empty.
     */
    @JsMethod
    fun unregisterRPCDiscover(
            @Param param: String,
            @Param context: Context?,
            @Param callback: IApiModule.JsCallback?,
            @Param uiJsParam: UiJsParam?
    ): String {
        val scope = CoroutineScopes.mainScope
        scope.launch {
            WebRPCManager.unregisterRPCDiscover(uiJsParam, param, callback)
        }
        return ""
    }

    /**
     * Like every entry point here, returns empty whatever WebRPCManager.unregisterReceiver later does.
     */
    @JsMethod
    fun unregisterReceiver(
            @Param param: String,
            @Param context: Context?,
            @Param callback: IApiModule.JsCallback?,
            @Param uiJsParam: UiJsParam?
    ): String {
        val scope = CoroutineScopes.mainScope
        scope.launch {
            WebRPCManager.unregisterReceiver(uiJsParam, param, callback)
        }
        return ""
    }

}
