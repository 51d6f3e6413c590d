/*
 * KLog front of the live room and HTTP provider code.
 */
package unnamed

import tv.athena.klog.api.KLog

object LogUtil2 {
    @JvmStatic fun info(tag: String, msg: String) = KLog.i(tag, msg)
    @JvmStatic fun logInfo(tag: String, msg: String) = KLog.i(tag, msg)
    @JvmStatic fun warn(tag: String, msg: String) = KLog.w(tag, msg)
    @JvmStatic fun error(tag: String, msg: String) = KLog.e(tag, msg)
    @JvmStatic fun logError(tag: String, msg: String) = KLog.e(tag, msg)
}
