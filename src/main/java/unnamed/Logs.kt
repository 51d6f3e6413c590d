/*
 * Log front of the video effect module. Every message goes to the effect log the host handed to
 * the effect service (effectLog) when there is one, and to KLog otherwise. Logger, Logger2 and
 * Shared are the same front under the names the module's classes use.
 */
package unnamed

import tv.athena.klog.api.KLog

object Logs {
    /** Set by the effect service's init; null sends everything to KLog. */
    @JvmStatic
    @Volatile
    var effectLog: LogDelegate? = null

    @JvmStatic fun v(tag: String, msg: String) = effectLog?.d(tag, msg) ?: KLog.v(tag, msg)
    @JvmStatic fun d(tag: String, msg: String) = effectLog?.d(tag, msg) ?: KLog.d(tag, msg)
    @JvmStatic fun i(tag: String, msg: String) = effectLog?.i(tag, msg) ?: KLog.i(tag, msg)
    @JvmStatic fun w(tag: String, msg: String) = effectLog?.w(tag, msg) ?: KLog.w(tag, msg)
    @JvmStatic fun e(tag: String, msg: String) = effectLog?.e(tag, msg) ?: KLog.e(tag, msg)

    @JvmStatic fun debug(tag: String, msg: String) = d(tag, msg)
    @JvmStatic fun info(tag: String, msg: String) = i(tag, msg)
    @JvmStatic fun warn(tag: String, msg: String) = w(tag, msg)
    @JvmStatic fun error(tag: String, msg: String) = e(tag, msg)
    @JvmStatic fun c(tag: String, msg: String) = i(tag, msg)
    @JvmStatic fun a(tag: String, msg: String) = e(tag, msg)

    @JvmStatic fun printError(msg: String, t: Throwable) = e("VideoEffect", msg + "\n" + android.util.Log.getStackTraceString(t))

    object Logger {
        @JvmStatic fun info(tag: String, msg: String) = i(tag, msg)
        @JvmStatic fun warn(tag: String, msg: String) = w(tag, msg)
        @JvmStatic fun e(tag: String, msg: String) = Logs.e(tag, msg)
        @JvmStatic fun error(tag: String, msg: String) = Logs.e(tag, msg)
    }

    object Logger2 {
        /** Messages of the native filter library, which come without a tag. */
        @JvmStatic fun debug(msg: String) = Logs.d("OrangeFilter", msg)
        @JvmStatic fun debug(tag: String, msg: String) = Logs.d(tag, msg)
        @JvmStatic fun d(tag: String, msg: String) = Logs.d(tag, msg)
        @JvmStatic fun info(tag: String, msg: String) = i(tag, msg)
        @JvmStatic fun e(tag: String, msg: String) = Logs.e(tag, msg)
        @JvmStatic fun error(tag: String, msg: String) = Logs.e(tag, msg)
    }

    object Shared {
        @JvmStatic fun info(tag: String, msg: String) = i(tag, msg)
        @JvmStatic fun error(tag: String, msg: String) = Logs.e(tag, msg)
    }
}
