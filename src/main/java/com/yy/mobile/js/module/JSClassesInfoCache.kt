/*
 * Builds and caches one JSCallbackInfo per class by scanning for @JsModuleMethod methods.
 * createInfo first merges the handlers already resolved for the superclass and each interface. It
 * goes through getInfo for these, so each ancestor is built and cached once. It then adds the
 * class's own annotated methods after checking their signatures. Conflicting JS names for the same
 * Java method name are reported by verifyAndPutHandler. Both maps are plain HashMaps shared by
 * every caller.
 */
package com.yy.mobile.js.module

import com.duowan.mobile.jsannotation.JsModuleMethod
import com.yy.mobile.util.javascript.apiModule.IApiModule
import java.lang.reflect.Method
import unnamed.CommonHelpers
import unnamed.InsetsApplier
import unnamed.MultiListener

object JSClassesInfoCache {

    /**
     * Filled only by createInfo, once a class scans without a reported error.
     */
    private val mCallbackMap = HashMap<Class<out Any>, JSCallbackInfo>()

    /**
     * Records whether a class declares any annotated method itself; inherited handlers don't
     * count.
     */
    private val mHasModuleMethods = HashMap<Class<out Any>, Boolean>()

    private fun createInfo(clazz: Class<out Any>, declaredMethods: Array<Method>? = null): JSCallbackInfo? {
        var hasJSMethod = false

        val superClass = clazz.superclass

        val handlerToJSMethod = HashMap<JSCallbackInfo.MethodReference, String>()
        if (superClass != null) {
            // Superclass handlers are copied without verification, so they claim their names
            // before interface and own methods are checked against them.
            val info = getInfo(superClass)
            if (info != null) {
                handlerToJSMethod.putAll(info.handlerToJSMethod)
            }
        }

        for (anInterface in clazz.interfaces) {
            val info = getInfo(anInterface)
            if (info != null) {
                for ((key, value) in info.handlerToJSMethod.entries) {
                    verifyAndPutHandler(handlerToJSMethod, key, value, clazz)
                }
            }
        }

        if (mHasModuleMethods[clazz] == false){
            return null
        }

        val methods = declaredMethods ?: getDeclaredMethods(clazz)
        methods?.forEach {
            it?.getAnnotation(JsModuleMethod::class.java)?.also { annotation ->
                val paramsTypes = it.parameterTypes
                // Matches MethodReference.invoke, which accepts zero to two parameters; a failing
                // method stops the scan and nothing is cached for this class.
                if (paramsTypes.size > 2) {
                    MultiListener.throwIllegalArgument("JSMethod param size error")
                    return null
                }
                // Every parameter has to accept either the param string or the callback
                for (paramType in paramsTypes) {
                    if (!paramType.isAssignableFrom(String::class.java) && !paramType.isAssignableFrom(IApiModule.JsCallback::class.java)) {
                        InsetsApplier.throwRuntimeWithValue(paramType, "JSMethod param type error which is ")
                        return null
                    }
                }
                val handler = JSCallbackInfo.MethodReference(it)
                verifyAndPutHandler(handlerToJSMethod, handler, annotation.value, clazz)
                hasJSMethod = true
            }
        }
        val callbackInfo = JSCallbackInfo(handlerToJSMethod)
        mCallbackMap[clazz] = callbackInfo
        mHasModuleMethods[clazz] = hasJSMethod
        return callbackInfo
    }

    /**
     * A method signature that refers to a missing class makes declaredMethods throw
     * NoClassDefFoundError; that is reported, and null means no own methods are scanned.
     */
    private fun getDeclaredMethods(clazz: Class<out Any>): Array<Method>?{
        try {
           return clazz.declaredMethods
        }catch (e: NoClassDefFoundError){
            MultiListener.throwIllegalArgument("The ApiModule class has some methods which are not available")
            return null
        }
    }

    private fun verifyAndPutHandler(handlers: MutableMap<JSCallbackInfo.MethodReference, String>, newHandler: JSCallbackInfo.MethodReference, newMethodName: String, clazz: Class<out Any>) {
        val existingMethod = handlers[newHandler]
        if (existingMethod != null && newMethodName != existingMethod) {
            MultiListener.throwIllegalArgument(CommonHelpers.appendThreeAndGet(
                    StringBuilder("Method ")
                            .append(newHandler.method.name)
                            .append(" in ")
                            .append(clazz.name)
                            .append(" already declared with different @JsModuleMethod value: previous value "),
                            existingMethod, ", new value ", newMethodName))
            return
        }
        if (existingMethod == null) {
            handlers[newHandler] = newMethodName
        }
    }

    /**
     * A class whose scan fails is not cached, so it is scanned again on the next call.
     */
    internal fun getInfo(clazz: Class<out Any>): JSCallbackInfo?{
        val callbackInfo = mCallbackMap[clazz]
        return callbackInfo?: createInfo(clazz)
    }
}
