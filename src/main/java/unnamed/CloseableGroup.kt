/*
 * Owns a queue of video frames and closes them all at once, marking itself closed and adding to a
 * running count of frames closed.
 */
package unnamed

import java.util.ArrayDeque

class CloseableGroup(
    val owner: VideoInputToken
) : AutoCloseable {
    val lock = Any()
    var closed = false
    val closeables = ArrayDeque<VideoFrame>()
    var closedCount: Long = 0

    override fun close() {
        val pending = synchronized(lock) {
            // A second close finds the queue already empty and only sets closed again.
            closed = true
            // Copy and clear under the lock; the frames are closed after it is released.
            closeables.toList().also {
                closedCount += closeables.size
                closeables.clear()
            }
        }

        // Every frame is closed even if some fail. The first failure is thrown after the loop,
        // with later ones attached as suppressed, so one bad frame cannot leave the others open.
        var error : Throwable? = null
        for (closeable in pending) {
            try {
                closeable.close()
            } catch (e: Throwable) {
                if (error == null) {
                    error = e
                } else {
                    error.addSuppressed(e)
                }
            }
        }
        if (error != null) {
            throw error
        }
    }

}
