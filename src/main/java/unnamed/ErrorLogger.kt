/*
 * Logs at error level; when a throwable is given, its stack trace is appended to the template
 * before SafeFormat fills in the arguments.
 */
package unnamed

import android.util.Log

object ErrorLogger {

    /** Logs the throwable's stack trace at error level. */
    @JvmStatic
    fun log(throwable: Throwable) {
        logError("ErrorLogger", "", throwable)
    }

    fun logError(tag: String?, string: String, throwable: Throwable?, vararg arguments: Any?) {
        Log.e(tag,
            SafeFormat.format(
                (throwable?.let {
                    "${string} \nException occurs at ${Log.getStackTraceString(throwable)}"
                } ?: string),
                *arguments
            ))
    }
}
