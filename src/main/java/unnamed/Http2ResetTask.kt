/*
 * Runs as a named task that calls connection.x.L with the stream id and error code, hands any
 * IOException to connection.b, and always returns -1.
 */
package unnamed

import java.io.IOException

import okhttp3.internal.http2.ErrorCode

internal class Http2ResetTask(
    name: String?,
    val connection: okhttp3.internal.http2.b,
    val streamId: Int,
    val errorCode: ErrorCode,
) : NamedTask(name, true) {
    override fun getFrameTime(): Long {
        try {
            connection.x.L(streamId, errorCode)
        } catch (e: IOException) {
            connection.b(e)
        }
        return -1L
    }
}
