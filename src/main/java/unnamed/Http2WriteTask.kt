/*
 * A cancelable named task that calls connection.x.A(streamId, errorCode, true). An IOException is
 * passed to connection.b, and -1 is returned either way.
 */
package unnamed

import java.io.IOException

import okhttp3.internal.http2.b

class Http2WriteTask(
    name: String,
    private val connection: b,
    private val streamId: Int,
    private val errorCode: Int,
) : NamedTask(name, true) {
    override fun execute() = try {
        connection.x.A(streamId, errorCode, true)
        -1L
    } catch (e: IOException) {
        connection.b(e)
        -1L
    }
}
