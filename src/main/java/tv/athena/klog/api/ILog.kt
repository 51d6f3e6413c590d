/*
 * The log kit's ILog: the logger that KLog hands every call to (AppLogger implements it).
 */
package tv.athena.klog.api

/**
 * Each level comes in three forms: vararg format arguments, a lambda that yields the message, and
 * a plain string; only the e overloads take a Throwable, and there is no plain e without one.
 */
interface ILog {
    fun logcatVisible(isVisible: Boolean)

    fun v(tag: String, msg: String, vararg args: Any?)
    fun d(tag: String, msg: String, vararg args: Any?)
    fun i(tag: String, msg: String, vararg args: Any?)
    fun w(tag: String, msg: String, vararg args: Any?)

    fun v(tag: String, msg: () -> Any?)
    fun d(tag: String, msg: () -> Any?)
    fun i(tag: String, msg: () -> Any?)
    fun w(tag: String, msg: () -> Any?)
    fun e(tag: String, msg: () -> Any?, throwable: Throwable?)

    fun v(tag: String, msg: String)
    fun d(tag: String, msg: String)
    fun i(tag: String, msg: String)
    fun w(tag: String, msg: String)
    /**
     * KLog routes its plain and format e calls here, passing null as the Throwable.
     */
    fun e(tag: String, msg: String, throwable: Throwable?, vararg args: Any?)
    fun e(tag: String, msg: String, throwable: Throwable?)
}
