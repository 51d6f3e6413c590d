/*
 * Small shared helpers of the JS binders and the push/DNS SDK code: the per-object method maps of
 * a binder (kept in bindObjs under the object's identity hash, the method classes made by name on
 * first use), message builders that interleave fixed labels with two values, and the thread/request
 * id counter of CommonHelpers.
 */
package unnamed

import java.util.concurrent.atomic.AtomicInteger

object StringBuilderUtils {
    /** The method map a binder keeps for [obj], or null before its first call. */
    @JvmStatic
    fun lookup(bindObjs: Map<Int, *>, obj: Any?): Any? = bindObjs[System.identityHashCode(obj)]

    @JvmStatic
    fun find(bindObjs: Map<Int, *>, obj: Any?): Any? = lookup(bindObjs, obj)

    @JvmStatic
    fun get(bindObjs: Map<Int, *>, obj: Any?): Any? = lookup(bindObjs, obj)

    /** Makes the method class [className] through its no-argument constructor and keeps it in [bindMap] under that name. */
    @JvmStatic
    fun createInstance(className: String, bindMap: MutableMap<String, Any>) {
        bindMap[className] = Class.forName(className).getDeclaredConstructor().newInstance()
    }

    /** label1 + first + label2 + second + label3, left open for the caller to append more. */
    @JvmStatic
    fun buildMessage(first: Any?, label1: String, label2: String, second: Any?, label3: String): StringBuilder =
        StringBuilder(label1).append(first).append(label2).append(second).append(label3)

    @JvmStatic
    fun buildInvokeLog(first: Any?, label1: String, label2: String, second: Any?, label3: String): StringBuilder =
        buildMessage(first, label1, label2, second, label3)

    @JvmStatic
    fun appendNextId(counter: AtomicInteger, sb: StringBuilder): String = CommonHelpers.appendNextId(counter, sb)
}
