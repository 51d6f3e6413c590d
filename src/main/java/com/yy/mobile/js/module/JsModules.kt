/*
 * Global registry of AbsTypeModule instances grouped by moduleName. inject fills it reflectively
 * from a generated enum whose constants each expose a public module field. registerModule appends
 * a module under its name unless an equal one is already there. The getters expose the map, its
 * names, or flattened lists.
 */
package com.yy.mobile.js.module

import java.util.concurrent.ConcurrentHashMap
import tv.athena.klog.api.KLog

object JsModules{

    private const val TAG = "JsModules"

    /**
     * The map is concurrent; the per-name lists are plain ArrayLists.
     */
    private val mJsModules: MutableMap<String, MutableList<AbsTypeModule>> = ConcurrentHashMap<String, MutableList<AbsTypeModule>>()

    /**
     * Returns the live map, not a copy.
     */
    fun getJSModules(): Map<String, MutableList<AbsTypeModule>> = mJsModules

    fun getModuleNames(): Set<String> = mJsModules.keys

    fun getModulesByName(name: String): List<AbsTypeModule> = mJsModules[name].orEmpty()

    /**
     * The first value is false when modules already exist under the name. Otherwise a new list
     * holding one placeholder is stored and returned with true. An empty stored list counts as
     * missing and is replaced.
     */
    fun getOrRegisterModulesByName(name: String): Pair<Boolean, List<AbsTypeModule>> {
        return (mJsModules[name]?.takeIf { it.isNotEmpty() }?.let {
            Pair(false, it)
        } ?: run{
            mutableListOf<AbsTypeModule>().apply {
                // Placeholder module that only carries the requested name
                this.add(object : AbsTypeModule() {
                    override fun moduleName(): String = name
                })
                mJsModules[name] = this
            }
        }.let {
            Pair(true, it)
        })
    }

    /**
     * Flattens every name's list in map iteration order.
     */
    fun getModules(): List<AbsTypeModule> {
        val list = mutableListOf<AbsTypeModule>()
        mJsModules.entries.forEach {
            list += it.value
        }
        return list
    }

    @Throws(ClassNotFoundException::class, IllegalAccessException::class, NoSuchFieldException::class)
    fun inject(modulePackage: String) {

        val moduleHouseClass = Class.forName("$modulePackage.Gen\$\$ModuleHouse")
        // If the class is not an enum, enumConstants is null and nothing is registered.
        moduleHouseClass.enumConstants?.let {
            val modules = arrayOfNulls<AbsTypeModule>(it.size)
            modules.forEachIndexed { index, _ ->
                val any = it[index]
                val moduleField = any::class.java.getField("module")
                // Only a field declared exactly as AbsTypeModule is read; a field declared as a
                // subclass leaves a null slot, which is logged below.
                if (moduleField.genericType == AbsTypeModule::class.java){
                    modules[index] = moduleField.get(any) as AbsTypeModule
                }

            }
            modules.forEach {
                if (it != null){
                    KLog.i(TAG, "module: %s", it)
                    registerModule(it)
                }else{
                    KLog.w(TAG, "Module Enum is not AbsTypeModule!!")
                }
            }
        }
        KLog.i(TAG, "inject modules: %s", mJsModules)
    }

    internal fun registerModule(module: AbsTypeModule){
        val modules = mJsModules[module.moduleName()] ?: mutableListOf<AbsTypeModule>()
        // Compares with the module's equals, so injecting the same instances again only logs.
        if (!modules.contains(module)) {
            modules.add(module)
            mJsModules[module.moduleName()] = modules
        }else{
            KLog.w(TAG, "has inject the module:%s", module)
        }
    }


}
