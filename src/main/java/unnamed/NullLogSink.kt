/*
 * A MessageLogSink that discards every message passed to log.
 */
package unnamed

class NullLogSink : MessageLogSink {
    override fun log(message: String) {
        // No-op
    }
}
