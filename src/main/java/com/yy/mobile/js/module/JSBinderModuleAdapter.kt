/*
 * Serves one module name for one host. It holds child IApiModules added under that same name plus
 * a lazily built JsModuleFinder. Each JS call goes first to the children and then to the finder
 * with the bound JsApiParam. AbsTypeModule creates it, binds the param, and forwards add, remove,
 * invoke and release to it.
 */
package com.yy.mobile.js.module

import com.yy.mobile.js.JsBinders
import com.yy.mobile.js.JsApiParam
import com.yy.mobile.js.JsModuleFinder
import com.yy.mobile.js.notMatchMethodResultStr
import com.yy.mobile.util.javascript.apiModule.IApiModule
import tv.athena.klog.api.KLog
import unnamed.InsetsApplier

class JSBinderModuleAdapter(private val name: String) : ISupportApiModule {

    var mJsParam: JsApiParam? = null

    /**
     * Built on first invoke or release, with the name passed to the constructor.
     */
    val mFinder by lazy { JsModuleFinder(moduleName()) }

    val mChildModules: MutableList<IApiModule> = ArrayList()

    /**
     * Every child is invoked, even after one supports the call, and the last child reporting
     * invokeSupport wins. With children A (supported, "a") then B (supported, "b"), the result is
     * B's.
     */
    private fun invokeModules(method: String?, param: String?, callback: IApiModule.JsCallback?): IApiModule.JsInvokeResult?{
        var result: IApiModule.JsInvokeResult? = null
        for (module in mChildModules){
            val invokeResult = module.invoke(method, param, callback)
            if (invokeResult.invokeSupport){
                result = invokeResult
            }
        }
        return result
    }

    override fun addApiModule(module: IApiModule) {
        when{
            module is AbsTypeModule -> InsetsApplier.throwRuntime("can not addApiModule which is AbsTypeModule")
            module.moduleName() == moduleName() -> {
                // Uses the child's equals, so a second equal instance is only logged.
                if (mChildModules.contains(module)) {
                    KLog.w("addApiModule", "you have added same module")
                } else mChildModules.add(module)
            }
            else -> InsetsApplier.throwRuntime("can not addApiModule which the moduleName is not same as it")
        }
    }

    fun bindJSParam(param: JsApiParam?) {
        mJsParam = param
    }

    /**
     * Returns the live list, not a copy.
     */
    override fun getModules(): List<IApiModule> {
        return mChildModules
    }

    override fun invoke(method: String?, param: String?, callback: IApiModule.JsCallback?): IApiModule.JsInvokeResult {
        var result = invokeModules(method, param, callback)
        if (result != null) return result

        result = IApiModule.JsInvokeResult().also {result ->
            val invokeResult = mFinder.invoke(method, param, callback, mJsParam)
            result.invokeResult = invokeResult
            // When the finder reports NOT_FOUND_METHOD, invokeSupport keeps its default, the
            // result text becomes notMatchMethodResultStr, and the callback is handed to
            // JsBinders.onMethodNoExists.
            if (JsBinders.NOT_FOUND_METHOD != invokeResult){
                result.invokeSupport = true
            }else{
                result.invokeResult = notMatchMethodResultStr
                JsBinders.onMethodNoExists(callback)
            }
        }
        return result
    }

    override fun moduleName(): String {
        return name
    }

    /**
     * Children are released but stay in mChildModules.
     */
    override fun release() {
        mFinder.release()
        mJsParam = null
        for (module in mChildModules){
            module.release()
        }
    }

    override fun removeApiModule(module: IApiModule) {
        mChildModules.remove(module)
    }

    override fun removeApiModuleByName(name: String) {
        // Only the first child with that name is removed.
        mChildModules.find {
            it.moduleName() == name
        }?.let {
            mChildModules.remove(it)
        }
    }
}
