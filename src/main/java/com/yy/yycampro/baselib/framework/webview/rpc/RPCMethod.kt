/*
 * Exposes @JsMethod entry points that a page calls with a raw param string, an optional Context,
 * an optional JsCallback and an optional UiJsParam. Every entry point does the same thing: it
 * launches the matching *Async function on CoroutineScopes.mainScope and returns an empty string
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
     * Hands param, callback and uiJsParam to broadcaseAsync; the empty return reaches the page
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
            broadcaseAsync(uiJsParam, param, callback)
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
            lockAsync(uiJsParam, param, callback)
        }
        return ""
    }

    /**
     * All handling of param happens inside registerRPCDiscoverAsync; this call only launches it.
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
            registerRPCDiscoverAsync(uiJsParam, param, callback)
        }
        return ""
    }

    /**
     * The coroutine is launched but not awaited, so nothing here reports whether
     * registerRPCServerAsync succeeded.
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
            registerRPCServerAsync(uiJsParam, param, callback)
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
            registerReceiverAsync(uiJsParam, param, callback)
        }
        return ""
    }

    /**
     * Same pattern: rpcCallAsync gets uiJsParam first, then param, the reverse of this method's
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
            rpcCallAsync(uiJsParam, param, callback)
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
            unlockAsync(uiJsParam, param, callback)
        }
        return ""
    }

    /**
     * Mirrors registerRPCServer's dispatch, passing the same three arguments to
     * unregisterPRCServerAsync.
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
            unregisterPRCServerAsync(uiJsParam, param, callback)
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
            unregisterRPCDiscoverAsync(uiJsParam, param, callback)
        }
        return ""
    }

    /**
     * Like every entry point here, returns empty whatever unregisterReceiverAsync later does.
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
            unregisterReceiverAsync(uiJsParam, param, callback)
        }
        return ""
    }

}
