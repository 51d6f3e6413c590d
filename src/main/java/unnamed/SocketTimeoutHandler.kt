/*
 * Timeout for a socket: when the deadline passes, it closes the socket so blocked reads and writes
 * fail. Those failures surface as SocketTimeoutException, with the original cause attached when
 * there is one.
 */
package unnamed

import java.io.IOException
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.logging.Level
import okio.AsyncTimeout

private class SocketTimeoutHandler(
  val socket: Socket,
) : AsyncTimeout() {
  override fun newTimeoutException(cause: IOException?): IOException {
    val ioe = SocketTimeoutException("timeout")
    if (cause != null) {
      ioe.initCause(cause)
    }
    return ioe
  }

  /**
   * Failures while closing are logged, not thrown, except an AssertionError that isn't the Android
   * getsockname error, which propagates.
   */
  override fun timedOut() {
    try {
      socket.close()
    } catch (e: Exception) {
      logger.log(Level.WARNING, "Failed to close timed out socket $socket", e)
    } catch (e: AssertionError) {
      if (e.isAndroidGetsocknameError) {
        logger.log(Level.WARNING, "Failed to close timed out socket $socket", e)
      } else {
        throw e
      }
    }
  }
}
