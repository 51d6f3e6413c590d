package unnamed

import tv.athena.klog.api.KLog

/** Reports unexpected errors to the log, with an optional error code. */
object ErrorReporter {
    private const val TAG = "ErrorReporter"

    @JvmStatic
    fun report(code: Int, message: String) {
        KLog.e(TAG, "code=$code $message")
    }

    @JvmStatic
    fun report(message: String) {
        KLog.e(TAG, message)
    }

    @JvmStatic
    fun report(error: Throwable) {
        KLog.e(TAG, "unexpected error", error)
    }
}
