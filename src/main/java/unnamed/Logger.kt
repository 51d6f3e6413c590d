/*
 * KLog front of the update, payment and identifier code; the error form takes an optional cause.
 */
package unnamed

import tv.athena.klog.api.KLog

object Logger {
    @JvmStatic fun d(tag: String, msg: String) = KLog.d(tag, msg)
    @JvmStatic fun i(tag: String, msg: String) = KLog.i(tag, msg)
    @JvmStatic fun info(tag: String, msg: String) = KLog.i(tag, msg)
    @JvmStatic fun logMessage(tag: String, msg: String) = KLog.i(tag, msg)
    @JvmStatic fun w(tag: String, msg: String) = KLog.w(tag, msg)
    @JvmStatic fun warn(tag: String, msg: String) = KLog.w(tag, msg)
    @JvmStatic @JvmOverloads fun e(tag: String, msg: String, cause: Throwable? = null) = KLog.e(tag, msg, cause)
}
