/*
 * Holds the @JsModuleMethod handlers of one class and calls them by reflection on a target object.
 * It is built from a map of MethodReference to JS method name, which is inverted into JS name to
 * handler list. invoke looks up the name, reports whether any handler exists, and returns the
 * first non-null String a handler gives. MethodReference fits each reflected method's signature to
 * the param string and callback that a JS call supplies.
 */
package com.yy.mobile.js.module

import com.yy.mobile.util.javascript.apiModule.IApiModule
import java.lang.reflect.Method
import unnamed.InsetsApplier
import unnamed.LogUtils
import unnamed.MultiListener

class JSCallbackInfo(val handlerToJSMethod: Map<MethodReference, String>) {

    /**
     * Inverse of handlerToJSMethod: one JS name to the handlers declared for it.
     */
    private val mJsMethodToHandler = HashMap<String, List<MethodReference>>()

    init {
        for ((key, value) in handlerToJSMethod.entries) {
            // An existing list is copied, only a new list is stored in the map
            val handlers = mJsMethodToHandler[value]?.toMutableList() ?: mutableListOf<MethodReference>().also {
                mJsMethodToHandler[value] = it
            }
            handlers.add(key)
            checkJSMethodClassMethod(value, handlers)
        }
    }

    /**
     * More than one handler for a JS name is reported through InsetsApplier.throwRuntimeBuilder,
     * with the Java method names listed.
     */
    private fun checkJSMethodClassMethod(jsMethodName: String, references: MutableList<MethodReference>){
        if (references.size > 1){
            InsetsApplier.throwRuntimeBuilder( LogUtils.newBuilderPair("@JsModuleMethod name:", jsMethodName, " has more than 1 in class, the methods are "), references.map {
                it.method.name
            })
        }

    }

    /**
     * Handlers are tried in list order; a null handler list or all-null results give null.
     */
    private fun invokeMethodsForJSMethodName(handlers: List<MethodReference>?, param: String?, callback: IApiModule.JsCallback?, target: Any): String? {
        handlers?.let {
            for (handler in it) {
                val result = handler.invoke(param, callback, target)
                if (result != null) return result
            }
        }
        return null
    }

    fun invoke(method: String, param: String?, callback: IApiModule.JsCallback?, target: Any): Pair<Boolean, String?>{
        val methods = mJsMethodToHandler[method]
        // The Boolean is true whenever the name is known, even if every handler returned null, so
        // a caller can tell an unknown method from one with no String result.
        return Pair(methods != null, invokeMethodsForJSMethodName(methods, param, callback, target))
    }

    class MethodReference(val method: Method) {
        init {
            // Lets private annotated methods be called from invoke.
            method.isAccessible = true
        }

        /**
         * Equality and hash use only the method name, so overloads and overrides of the same name
         * count as one key in maps.
         */
        override fun equals(other: Any?): Boolean {
            if (System.identityHashCode(this) == System.identityHashCode(other)) {
                return true
            } else if (other == null || javaClass.canonicalName != other.javaClass.canonicalName) {
                return false
            }

            val that = other as MethodReference

            return method.name == that.method.name
        }

        override fun hashCode(): Int {
            return method.name.hashCode()
        }

        fun invoke(param: String?, callback: IApiModule.JsCallback?, target: Any): String?{
            // Arguments are chosen by parameter type, not by position in the JS call; any
            // non-String return value becomes null through the as? cast.
            val paramTypes = method.parameterTypes
            return when(paramTypes.size){
                0 -> {
                    method.invoke(target) as? String
                }
                1 -> {
                    when{
                        // isAssignableFrom(String) also matches supertypes such as Any or
                        // CharSequence, so a single Any parameter receives the param string, never
                        // the callback.
                        paramTypes[0].isAssignableFrom(String::class.java) -> {
                            method.invoke(target, param) as? String
                        }
                        paramTypes[0].isAssignableFrom(IApiModule.JsCallback::class.java) -> {
                            method.invoke(target, callback) as? String
                        }
                        else -> {
                            MultiListener.throwIllegalArgumentWithValue(paramTypes[0], "JSMethod param type error which is ")
                            null
                        }
                    }
                }
                2 ->{
                    when {
                        // When both parameters accept either value, e.g. (Any, Any), this first
                        // branch wins and the call is (param, callback).
                        paramTypes[0].isAssignableFrom(String::class.java) && paramTypes[1].isAssignableFrom(IApiModule.JsCallback::class.java) -> {
                            method.invoke(target, param, callback) as? String
                        }
                        paramTypes[1].isAssignableFrom(String::class.java) && paramTypes[0].isAssignableFrom(IApiModule.JsCallback::class.java) -> {
                            method.invoke(target, callback, param) as? String
                        }
                        else -> {
                            throw IllegalArgumentException("JSMethod param type error which are " + paramTypes[0] + " and " + paramTypes[1])
                        }
                    }
                }
                else -> {
                    // More than two parameters is reported; null is returned if that call comes
                    // back.
                    MultiListener.throwIllegalArgument("JSMethod param size error")
                    null
                }
            }
        }
    }

}
