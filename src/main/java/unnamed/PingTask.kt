/*
 * Periodic keep-alive for an HTTP/2 connection. Each run either sends a ping or, if the previous
 * ping is still unanswered, fails the connection. The state it shares with the connection is read
 * and written under the connection's monitor. missedPings counts the pings sent, and pongPending
 * marks one that is still outstanding.
 */
package unnamed

import java.io.IOException
import java.net.SocketTimeoutException

import okio.ByteString

internal class PingTask(
    name: String,
    val connection: Http2Protocol,
    val pingIntervalNs: Long,
) : NamedTask(name, true) {
    override fun run(): Long {
        val failedPing: Int

        // Decide if this ping should trigger a failure.
        val writer = synchronized(connection) {
            if (connection.shutdown) {
                // A shut-down connection, or one without a writer, is skipped, but the run still
                // returns the same interval.
                return pingIntervalNs
            }
            val currentWriter = connection.writer ?: return pingIntervalNs

            // If we haven't heard back from our previous ping, fail the connection.
            failedPing = if (connection.pongPending) connection.missedPings else -1

            // Prepare to send a ping...
            connection.missedPings++
            connection.pongPending = true
            currentWriter
        }

        // Trigger a failure outside of the synchronized block.
        if (failedPing != -1) {
            // Called after the monitor is released, so failing the connection never runs while
            // this task holds its lock.
            connection.failConnection(
                SocketTimeoutException(
                    "sent ping but didn't receive pong within ${connection.pongTimeoutMs}ms (after " +
                        "${failedPing - 1} successful ping/pongs)"
                ),
                null
            )
        } else {
            try {
                writer.writeControlFrame(ByteString.EMPTY, 9)
            } catch (e: IOException) {
                connection.failConnection(e, null)
            }
        }
        // Every path returns pingIntervalNs, including after the connection has been failed.
        return pingIntervalNs
    }
}
