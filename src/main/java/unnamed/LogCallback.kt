/*
 * Receives the log lines of the native capture engine: level, module, timestamp and text.
 */
package unnamed

fun interface LogCallback {
    fun onLog(level: Int, module: String?, timestamp: Long, content: String?)
}
