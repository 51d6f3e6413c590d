/*
 * Routes JS calls for one host to the type modules that JsModules keeps under a module name. The
 * first lookup of a module by this manager calls buildBinderModule with the manager itself as
 * host, and records the module in built so that this happens once. invoke tries the modules in
 * list order. release tells every built module to drop this host and clears the record.
 */
package com.yy.mobile.js.module

import com.yy.mobile.js.JsApiParam
import com.yy.mobile.util.javascript.apiModule.IApiModule

/**
 * 一个 js 接口对象的 module 管理：按 module 名从 JsModules 取（没有则注册）AbsTypeModule，
 * 以自身为宿主建立 binder module 后分发调用
 */
class ApiModuleManagerV2(private val param: JsApiParam?) {
    /**
     * Modules already bound to this manager, guarded by locking on the set itself; release empties
     * it so a later lookup binds them again.
     */
    private val built = HashSet<AbsTypeModule>()

    private fun modules(name: String): List<AbsTypeModule> {
        val modules = JsModules.getOrRegisterModulesByName(name).second
        synchronized(built) {
            modules.forEach {
                // add is false for a module already built, so buildBinderModule runs once per
                // module even when callers race.
                if (built.add(it)) {
                    it.buildBinderModule(this, param)
                }
            }
        }
        return modules
    }

    fun addApiModule(module: IApiModule) {
        modules(module.moduleName()).forEach { it.addApiModule(this, module) }
    }

    fun invoke(module: String, name: String, params: String, callback: IApiModule.JsCallback?): IApiModule.JsInvokeResult? {
        var result: IApiModule.JsInvokeResult? = null
        // Returns the first result with invokeSupport set; if none has it, the last module's
        // result; null when the name has no modules.
        for (typeModule in modules(module)) {
            result = typeModule.invoke(this, name, params, callback)
            if (result.invokeSupport) {
                break
            }
        }
        return result
    }

    fun removeApiModule(module: IApiModule) {
        // Removal uses getModulesByName, which registers nothing, and leaves built untouched.
        JsModules.getModulesByName(module.moduleName()).forEach { it.removeApiModule(this, module) }
    }

    fun removeApiModuleByName(name: String) {
        JsModules.getModulesByName(name).forEach { it.removeApiModuleByName(this, name) }
    }

    fun release() {
        synchronized(built) {
            built.forEach { it.release(this) }
            built.clear()
        }
    }
}
