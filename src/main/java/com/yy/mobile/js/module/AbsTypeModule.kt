/*
 * Keeps one JSBinderModuleAdapter per host object, keyed by System.identityHashCode of that
 * object, and forwards every IBindSupportApiModule call for that host to its adapter.
 * buildBinderModule must run first for a host. Until then each call finds no entry, logs a warning
 * through checkAnyIsExit and does nothing, and invoke answers with an empty JsInvokeResult.
 * release ends the binding by releasing the adapter and dropping its entry.
 */
package com.yy.mobile.js.module

import com.yy.mobile.js.JsApiParam
import com.yy.mobile.util.javascript.apiModule.IApiModule
import java.util.concurrent.ConcurrentHashMap
import tv.athena.klog.api.KLog
import unnamed.InsetsApplier

abstract class AbsTypeModule : IBindSupportApiModule {
    /**
     * Keyed by identity hash rather than equals, so two hosts that compare equal still get
     * separate adapters.
     */
    val mBinderModules: MutableMap<Int, JSBinderModuleAdapter> = ConcurrentHashMap<Int, JSBinderModuleAdapter>()

    /**
     * Runs invoke only when the host has an adapter; the tag is used only in the warning log.
     */
    private fun checkAnyIsExit(any: Any, tag: String, invoke: (JSBinderModuleAdapter) -> Unit) {
        val module = mBinderModules[getIdentity(any)]
        if (module == null){
            KLog.w(tag, "any:%s is not exit", any)
            return
        }
        invoke.invoke(module)
    }

    private fun getIdentity(any: Any): Int {
        return System.identityHashCode(any)
    }

    private fun invokeModules(any: Any, method: String?, param: String?, callback: IApiModule.JsCallback?): IApiModule.JsInvokeResult? {
        var result: IApiModule.JsInvokeResult? = null
        // result stays null when the host has no adapter, because the lambda never runs.
        checkAnyIsExit(any, "invokeModules") {
            result = it.invoke(method, param, callback)
        }
        return result
    }

    override fun addApiModule(any: Any, module: IApiModule) {
        when{
            module is AbsTypeModule -> InsetsApplier.throwRuntime("can not addApiModule which is AbsTypeModule")
            module.moduleName() == moduleName() -> checkAnyIsExit(any, "addApiModule") {
                it.addApiModule(module)
            }
            else -> InsetsApplier.throwRuntime("can not addApiModule which the moduleName is not same as it")
        }
    }

    /**
     * Calling this again for the same host replaces the stored adapter, and the new one starts
     * with no child modules.
     */
    fun buildBinderModule(any: Any, param: JsApiParam?) {
        mBinderModules[getIdentity(any)] = JSBinderModuleAdapter(moduleName()).also {
            it.bindJSParam(param)
        }
    }

    /**
     * Returns a copy, so changes to the list don't reach the adapter; the list is empty when the
     * host is unbound.
     */
    override fun getModules(any: Any): List<IApiModule> {
        val arrayList  = ArrayList<IApiModule>()
        this.checkAnyIsExit(any, "getModules") {
            arrayList.addAll(it.getModules())
        }
        return arrayList
    }

    override fun invoke(any: Any, method: String?, param: String?, callback: IApiModule.JsCallback?): IApiModule.JsInvokeResult {
        val invoke = invokeModules(any, method, param, callback)
        // An adapter result without invokeSupport is replaced by a fresh JsInvokeResult.
        return if (invoke == null || !invoke.invokeSupport) {
            IApiModule.JsInvokeResult()
        } else {
            invoke
        }
    }

    override fun release(any: Any) {
        this.checkAnyIsExit(any, "release") {
            it.release()
            // Removal happens inside the lambda, so an unbound host is left untouched.
            this.mBinderModules.remove(getIdentity(any))
        }
    }

    override fun removeApiModule(any: Any, module: IApiModule) {
        this.checkAnyIsExit(any, "removeApiModule") {
            it.removeApiModule(module)
        }
    }

    override fun removeApiModuleByName(any: Any, name: String) {
        this.checkAnyIsExit(any, "removeApiModuleByName") {
            it.removeApiModuleByName(name)
        }
    }
}
