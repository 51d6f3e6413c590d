/*
 * Pool of byte buffers of one fixed size. Returned buffers go back on a free queue unless the pool
 * is closed, and every return decrements the in-use counter in usbStats.
 */
package unnamed

import java.util.ArrayDeque

/**
 * 有界 CPU 缓冲池（按帧大小固定）。
 */
internal class FrameBufferPool(
    val frameSize: Int,
    val capacity: Int,
    val tracker: UsbStats
) {
    val freeBuffers: ArrayDeque<ByteArray> = ArrayDeque()
    var closed: Boolean = false
    var pendingReturns: Int = 0

    init
    {
        require(frameSize > 0 && capacity > 0)
    }

    /**
     * 归还缓冲区；已关闭时只递减待归还计数。
     */
    @Synchronized
    fun recycle(bytes: ByteArray)
    {
        // A buffer of any other length throws IllegalStateException before any counter changes.
        check(bytes.size == frameSize)
        tracker.borrowedBuffers.decrementAndGet()
        if (closed) {
            pendingReturns--
            return
        }
        freeBuffers.addLast(bytes)
    }

}
