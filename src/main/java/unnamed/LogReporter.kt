/*
 * Passes errors and plain messages to the wrapped LogSink, and swallows any Throwable the sink
 * throws so logging never fails its callers.
 */
package unnamed

internal class LogReporter(val logger: LogSink) {

    /**
     * 上报错误日志。
     */
    fun logError(t: Exception?, tag: String, message: String?) {
        try {
            // A null exception is replaced by an IllegalStateException built from the message.
            logger.logError(
                tag = tag,
                message = message,
                exception = t ?: IllegalStateException(message)
            )
        } catch (e: Throwable) {}
    }

    /**
     * 上报普通日志消息。
     */
    fun logMessage(tag: String, message: String?) {
        try {
            // Plain messages also go through logError, with a null exception.
            logger.logError(
                tag = tag,
                message = message,
                exception = null
            )
        } catch (e: Throwable) {}
    }
}
