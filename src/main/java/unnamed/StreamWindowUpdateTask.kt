/*
 * Task that writes a window update for one HTTP/2 stream through the connection's writer. An
 * IOException fails the whole connection instead of propagating.
 */
package unnamed

import java.io.IOException

import okhttp3.internal.http2.Http2Connection

internal class StreamWindowUpdateTask(
  name: String,
  val connection: Http2Connection,
  val streamId: Int,
  val windowSizeIncrement: Long
) : NamedTask(name, true) {
  override fun execute(): Long {
    try {
      connection.writer.windowUpdate(streamId, windowSizeIncrement)
    } catch (e: IOException) {
      connection.failConnection(e)
    }

    return -1L
  }
}
