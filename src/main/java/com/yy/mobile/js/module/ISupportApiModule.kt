/*
 * Two module contracts: ISupportApiModule holds child modules itself, while IBindSupportApiModule
 * takes a host object in every call and keeps separate state per host. release(any) ends what was
 * kept for that host.
 */
package com.yy.mobile.js.module

import com.yy.mobile.util.javascript.apiModule.IApiModule

/**
 * 可挂载同名子 module 的 api module
 */
interface ISupportApiModule : IApiModule {
    fun addApiModule(module: IApiModule)

    fun getModules(): List<IApiModule>

    fun removeApiModule(module: IApiModule)

    fun removeApiModuleByName(name: String)
}

/**
 * 按宿主对象（any）区分的 module，每个宿主各有一个 JSBinderModuleAdapter
 */
interface IBindSupportApiModule {
    fun moduleName(): String

    fun addApiModule(any: Any, module: IApiModule)

    fun getModules(any: Any): List<IApiModule>

    /**
     * Returns a non-null result, unlike the manager's own invoke.
     */
    fun invoke(any: Any, method: String?, param: String?, callback: IApiModule.JsCallback?): IApiModule.JsInvokeResult

    fun release(any: Any)

    fun removeApiModule(any: Any, module: IApiModule)

    fun removeApiModuleByName(any: Any, name: String)
}
