/*
 * The beauty history and sticker code's log calls, written to KLog.
 */
package unnamed

import tv.athena.klog.api.KLog

object AppLog {
    @JvmStatic fun log(tag: String, msg: String) = KLog.i(tag, msg)
    @JvmStatic fun d(tag: String, msg: String) = KLog.d(tag, msg)

    object Logger {
        @JvmStatic fun info(tag: String, msg: String) = KLog.i(tag, msg)
        @JvmStatic fun error(tag: String, msg: String) = KLog.e(tag, msg)
    }
}
