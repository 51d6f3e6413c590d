/*
 * Cancels one HTTP/2 stream as a task: it calls x.L on the connection with ErrorCode.CANCEL, then
 * removes streamId from z inside a block synchronized on the connection, ignoring any IOException.
 */
package unnamed

import java.io.IOException
import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.b

internal class StreamCancelTask2(
    name: String,
    private val connection: b,
    private val streamId: Int,
    private val headers: List<*>,
    flag: Boolean,
) : NamedTask(name, true) {
    override fun execute(): Long {
        try {
            connection.x.L(streamId, ErrorCode.CANCEL)
            synchronized(connection) { connection.z.remove(streamId) }
        } catch (e: IOException) {
            // I/O failures while cancelling the stream are ignored.
        }
        return -1L
    }
}
