package unnamed

import tv.athena.klog.api.KLog

/** Logs a caught error with the message that says where it happened. */
object ErrorLogUtil {
    @JvmStatic
    fun logErrorWithMessage(error: Throwable, message: String, tag: String) {
        KLog.e(tag, message + error.message, error)
    }
}
