/*
 * KLog front of the app update and download code. sharedLogger is the same object, for callers
 * that hold a logger instance; log(tag, throwable) writes a caught exception with its stack.
 */
package unnamed

import tv.athena.klog.api.KLog

object Logger2 {
    @JvmStatic
    val sharedLogger: Logger2
        get() = this

    @JvmStatic fun v(tag: String, msg: String) = KLog.v(tag, msg)
    @JvmStatic fun verbose(tag: String, msg: String) = KLog.v(tag, msg)
    @JvmStatic fun d(tag: String, msg: String) = KLog.d(tag, msg)
    @JvmStatic fun i(tag: String, msg: String) = KLog.i(tag, msg)
    @JvmStatic fun info(tag: String, msg: String) = KLog.i(tag, msg)
    @JvmStatic fun w(tag: String, msg: String) = KLog.w(tag, msg)
    @JvmStatic fun warn(tag: String, msg: String) = KLog.w(tag, msg)

    @JvmStatic @JvmOverloads fun e(tag: String, msg: String, throwable: Throwable? = null) = KLog.e(tag, msg, throwable)
    @JvmStatic @JvmOverloads fun error(tag: String, msg: String, throwable: Throwable? = null) = KLog.e(tag, msg, throwable)
    @JvmStatic fun e(tag: String, throwable: Throwable) = KLog.e(tag, throwable.toString(), throwable)

    @JvmStatic fun log(tag: String, msg: String) = KLog.i(tag, msg)
    @JvmStatic fun log(tag: String, throwable: Throwable) = KLog.e(tag, throwable.toString(), throwable)
    @JvmStatic fun logError(tag: String, throwable: Throwable) = KLog.e(tag, throwable.toString(), throwable)
}
