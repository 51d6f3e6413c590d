/*
 * The log of the Hydra transport code. Lines go to the delegate the app sets (HydraLoggerImpl, to
 * KLog) and to android.util.Log while none is set.
 */
package unnamed

import android.util.Log

object HydraLogger {
    interface Delegate {
        fun log(priority: Int, tag: String, msg: String, t: Throwable?)
    }

    @JvmField var delegate: Delegate? = null

    private fun log(priority: Int, tag: String, msg: String, t: Throwable? = null) {
        delegate?.log(priority, tag, msg, t)
            ?: Log.println(priority, tag, if (t == null) msg else msg + '\n' + Log.getStackTraceString(t))
    }

    @JvmStatic fun verbose(tag: String, msg: String) = log(Log.VERBOSE, tag, msg)
    @JvmStatic fun debug(tag: String, msg: String) = log(Log.DEBUG, tag, msg)
    @JvmStatic fun d(tag: String, msg: String) = log(Log.DEBUG, tag, msg)
    @JvmStatic fun info(tag: String, msg: String) = log(Log.INFO, tag, msg)
    @JvmStatic fun warn(tag: String, msg: String) = log(Log.WARN, tag, msg)
    @JvmStatic fun e(tag: String, msg: String) = log(Log.ERROR, tag, msg)
    @JvmStatic @JvmOverloads fun error(tag: String, msg: String, t: Throwable? = null) = log(Log.ERROR, tag, msg, t)
    @JvmStatic fun errorWithCause(tag: String, msg: String, t: Throwable?) = log(Log.ERROR, tag, msg, t)
}
