/*
 * A cancelable named task whose dropStream removes streamId from connection.z while holding the
 * connection's lock, then returns -1.
 */
package unnamed

import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.b

class StreamResetTask(
    name: String,
    val connection: b,
    val streamId: Int,
    errorCode: ErrorCode
) : NamedTask(name = name, cancelable = true) {

    override fun dropStream(): Long {
        synchronized(connection) { connection.z.remove(streamId) }
        return -1L
    }

}
