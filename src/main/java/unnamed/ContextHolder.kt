/*
 * Process-wide holder of the app context and process facts, filled at start by the app and by the
 * SDKs that run in the process; appContext is the copy the auth SDK sets.
 */
package unnamed

import android.content.Context

object ContextHolder {
    @get:JvmName("context")
    lateinit var context: Context
    @JvmField var appContext: Context? = null
    @JvmField var packageName = ""
    @JvmField var processName = ""
    @JvmField var isMainProcess = false
    @JvmField var mainProcess = false
    @JvmField var initialized = false
    @JvmField var debuggable = false
    @JvmField var uriSegment = ""

    var debugFlag: Boolean
        get() = debuggable
        set(value) { debuggable = value }
    val debug get() = debuggable
    val isDebug get() = debuggable

    @JvmStatic
    fun getContext(): Context = if (::context.isInitialized) context else appContext!!
    @JvmStatic
    fun getAppContext() = getContext()
    @JvmStatic
    fun get() = getContext()
}
