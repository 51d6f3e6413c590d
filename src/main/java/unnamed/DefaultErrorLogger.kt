/*
 * The default logger, whose companion writes an error and its throwable to Android's error log.
 */
package unnamed

import android.util.Log

/**
 * 默认的日志输出
 */
class DefaultErrorLogger {
    companion object {
        @JvmStatic
        fun logError(tag: String, message: String, e: Throwable) {
            Log.e(tag, message, e)
        }
    }

    class ErrorLoggerDefault
}
