/*
 * KLog front of the effect renderers; Logger is the same front for the Java tasks.
 */
package unnamed

import tv.athena.klog.api.KLog

object RenderLog {
    @JvmStatic fun info(tag: String, msg: String) = KLog.i(tag, msg)
    @JvmStatic fun warn(tag: String, msg: String) = KLog.w(tag, msg)
    @JvmStatic fun error(tag: String, msg: String) = KLog.e(tag, msg)

    object Logger {
        @JvmStatic fun e(tag: String, msg: String) = KLog.e(tag, msg)
    }
}
