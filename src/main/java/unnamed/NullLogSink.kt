/*
 * A LogSink3 that discards every message passed to log.
 */
package unnamed

class NullLogSink : LogSink3 {
    override fun log(message: String) {
        // No-op
    }
}
