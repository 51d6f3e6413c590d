/*
 * A one-shot HTTP/2 task for a single stream id. The map removal runs under the connection's
 * monitor and is skipped if the first call throws IOException, which is swallowed.
 */
package unnamed

import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Http2Connection
import java.io.IOException

// Rejects a pushed stream: resets it and drops the pending push request.
class CancelStreamTask(
    name: String,
    @JvmField val connection: Http2Connection,
    @JvmField val streamId: Int,
    @JvmField val requestHeaders: List<*>
) : NamedTask(name, true) {

    override fun runOnce(): Long {
        try {
            this.connection.x.L(this.streamId, ErrorCode.CANCEL)
            synchronized(this.connection) {
                this.connection.z.remove(this.streamId)
            }
        } catch (e: IOException) {
        }
        // -1L is returned whether or not the calls succeeded.
        return -1L
    }
}
