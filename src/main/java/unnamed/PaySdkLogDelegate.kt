/*
 * Routes the payment SDK's IRLogDelegate calls to KLog at matching levels. The tag comes from the
 * caller object, and printf-style messages are formatted defensively so that a bad pattern does
 * not lose the message.
 */
package unnamed

import com.yy.mobile.framework.revenuesdk.baseapi.log.IRLogDelegate
import tv.athena.klog.api.KLog

object PaySdkLogDelegate : IRLogDelegate {
    override fun debug(any: Any?, msg: String) {
        KLog.d(tagOf(any), msg)
    }

    override fun debug(any: Any?, format: String, vararg args: Any?) {
        KLog.d(tagOf(any), format(format, args))
    }

    override fun debug(any: Any?, msg: String, t: Throwable) {
        // Only the throwable's message is appended here, whereas error passes the throwable itself
        // to KLog.
        KLog.d(tagOf(any), msg + ' ' + t.message)
    }

    override fun info(any: Any?, msg: String) {
        KLog.i(tagOf(any), msg)
    }

    override fun info(any: Any?, format: String, vararg args: Any?) {
        KLog.i(tagOf(any), format(format, args))
    }

    override fun warn(any: Any?, msg: String) {
        KLog.w(tagOf(any), msg)
    }

    override fun warn(any: Any?, format: String, vararg args: Any?) {
        KLog.w(tagOf(any), format(format, args))
    }

    override fun error(any: Any?, format: String, vararg args: Any?) {
        KLog.e(tagOf(any), format(format, args))
    }

    override fun error(any: Any?, msg: String, t: Throwable) {
        KLog.e(tagOf(any), msg, t)
    }

    override fun verbose(any: Any?, msg: String) {
        KLog.v(tagOf(any), msg)
    }

    override fun verbose(any: Any?, format: String, vararg args: Any?) {
        KLog.v(tagOf(any), format(format, args))
    }

    @JvmStatic
    fun tagOf(any: Any?): String {
        // A null object, or one whose toString is blank, falls back to the tag
        // "PaySdkLogDelegate".
        return any?.toString()?.takeIf { it.isNotBlank() } ?: "PaySdkLogDelegate"
    }

    @JvmStatic
    fun format(format: String, args: Array<out Any?>): String {
        // A format failure keeps the raw pattern plus the joined args, so "%d items" with "x"
        // becomes "%d items x".
        return if (args.isNullOrEmpty()) format else
            runCatching { String.format(format, *args) }
                .getOrElse { "$format ${args.joinToString()}" }
    }
}
