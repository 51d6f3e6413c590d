/*
 * One-shot task that hands a new stream to the connection's listener. An IOException from the
 * listener is logged, and the stream is then closed with PROTOCOL_ERROR.
 */
package unnamed

import java.io.IOException

import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Http2Connection

internal class Http2ReaderTask(
    name: String,
    val connection: Http2Connection,
    val listener: FrameListener,
) : NamedTask(name, true) {
    override fun run(): Long {
        try {
            connection.listener.onStream(listener)
        } catch (e: IOException) {
            SocketAdapter.platform.log(
                4,
                "Http2Connection.Listener failure for ${connection.connectionName}",
                e
            )
            // A failure while closing is swallowed because the original error has already been
            // logged.
            try {
                listener.close(ErrorCode.PROTOCOL_ERROR, e)
            } catch (ignored: IOException) {
            }
        }
        // Returns -1 whether or not the listener failed.
        return -1L
    }
}
