/*
 * KLog front of the payment code; error forms take an optional cause, logFormat formats its
 * arguments into the message.
 */
package unnamed

import tv.athena.klog.api.KLog

/**
 * Every method forwards straight to KLog with no added text. c, log and logInfo write at info, and
 * the warn forms write at warn.
 */
object Logger4 {
    @JvmStatic fun d(tag: String, msg: String) = KLog.d(tag, msg)
    @JvmStatic fun debug(tag: String, msg: String) = KLog.d(tag, msg)
    @JvmStatic fun i(tag: String, msg: String) = KLog.i(tag, msg)
    @JvmStatic fun info(tag: String, msg: String) = KLog.i(tag, msg)
    @JvmStatic fun c(tag: String, msg: String) = KLog.i(tag, msg)
    @JvmStatic fun log(tag: String, msg: String) = KLog.i(tag, msg)
    @JvmStatic fun logInfo(tag: String, msg: String) = KLog.i(tag, msg)
    @JvmStatic fun w(tag: String, msg: String) = KLog.w(tag, msg)
    @JvmStatic fun warn(tag: String, msg: String) = KLog.w(tag, msg)
    @JvmStatic fun logWarn(tag: String, msg: String) = KLog.w(tag, msg)
    /**
     * JvmOverloads gives Java callers a two-argument e(tag, msg) that passes a null cause.
     */
    @JvmStatic @JvmOverloads fun e(tag: String, msg: String, cause: Throwable? = null) = KLog.e(tag, msg, cause)
    @JvmStatic @JvmOverloads fun error(tag: String, msg: String, cause: Throwable? = null) = KLog.e(tag, msg, cause)
    /**
     * The cause has no default here, so callers pass null explicitly when there is none.
     */
    @JvmStatic fun errorWithCause(tag: String, msg: String, cause: Throwable?) = KLog.e(tag, msg, cause)
    @JvmStatic fun logException(tag: String, msg: String, cause: Throwable?) = KLog.e(tag, msg, cause)
    /**
     * String.format uses the default locale and throws an IllegalFormatException when args do not
     * fit the format, for example "%d" with a String.
     */
    @JvmStatic fun logFormat(tag: String, format: String, vararg args: Any?) = KLog.i(tag, String.format(format, *args))
}
