/*
 * Holds three texture buffers and hands the most recently marked ready buffer to a consumer, under
 * a ReentrantLock. latestIndex marks the ready buffer, and -1 means none is ready. acquire moves
 * that index into acquiredIndex and clears it, so a ready buffer is handed out once. awaitFrame
 * waits up to 50 ms on notEmpty when nothing is ready.
 */
package unnamed

import java.nio.FloatBuffer
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class TextureBufferPool {

    val buffers: Array<TextureBuffer>
    val lock: ReentrantLock
    val notEmpty: Condition
    @Volatile var newFrameAvailable: Boolean = false
    var frameListener: DefaultHandler? = null

    /**
     * -1 means no ready buffer; any other value indexes buffers, which has three entries (0 to 2).
     */
    @Volatile var latestIndex = -1
    @Volatile var pendingIndex: Int = 0
    @Volatile var acquiredIndex: Int = -1

    init {
        buffers = arrayOf(TextureBuffer(), TextureBuffer(), TextureBuffer())
        lock = ReentrantLock()
        notEmpty = lock.newCondition()
    }

    fun acquire(): TextureBuffer? {
        lock.lock()
        return try {
            if (latestIndex == -1) {
                null
            } else {
                // Example: latestIndex 2 becomes acquiredIndex 2 and latestIndex -1. A second
                // acquire before another buffer is marked ready returns null.
                acquiredIndex = latestIndex
                latestIndex = -1
                buffers[acquiredIndex]
            }
        } finally {
            lock.unlock()
        }
    }

    @Throws(InterruptedException::class)
    fun awaitFrame(): Boolean {
        return lock.withLock {
            if (latestIndex == -1) {
                // The return value of await is ignored. Checking latestIndex again gives the
                // result after a signal, a timeout or a spurious wakeup alike.
                notEmpty.await(50, TimeUnit.MILLISECONDS)
                latestIndex != -1
            } else {
                true
            }
        }
    }

    data class TextureBuffer(
        var fbo: GLFrameBuffer? = null,
        // GL_TEXTURE_2D
        var textureTarget: Int = 3553,
        var textureId: Int = 0,
        var width: Int = 0,
        var height: Int = 0,
        var capacityWidth: Int = 0,
        var capacityHeight: Int = 0,
        var timestamp: Long = 0L,
        var frameIndex: Long = 0L,
        var textureCoord: FloatBuffer? = null
    )
}
