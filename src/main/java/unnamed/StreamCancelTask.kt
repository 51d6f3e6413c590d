/*
 * Defines a named task that, when run, skips byteCount bytes of source and calls connection.x.L
 * with streamId and CANCEL. It then removes streamId from connection.z while holding the
 * connection's lock.
 */
package unnamed

import java.io.IOException

import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.b

class StreamCancelTask(
    name: String,
    val connection: b,
    val streamId: Int,
    val source: Buffer2,
    val byteCount: Int,
    flag: Boolean,
) : NamedTask(name, true) {
    /**
     * Both the normal path and the IOException path return -1L.
     */
    override fun runCancel() = try {
        val k: StubHolder = connection.k
        k as StubHolder.Holders.NoOpImpl
        this.source.skip(this.byteCount.toLong())
        this.connection.x.L(this.streamId, ErrorCode.CANCEL)
        synchronized(this.connection) { this.connection.z.remove(this.streamId) }
        -1L
    } catch (e: IOException) {
        -1L
    }
}
