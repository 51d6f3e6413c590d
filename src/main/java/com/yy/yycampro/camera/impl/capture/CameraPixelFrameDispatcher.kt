/*
 * Hands pixel frames of one renderer token to its output. dispatch runs DetectionDispatch: frames
 * of another capture generation (handler reads the current one) are released, the frame handler
 * sees each frame, and one frame at a time goes to onFrame as a VideoFrame; closing that frame
 * lets the next one through. Atomic counters feed the source's diagnostics.
 */
package com.yy.yycampro.camera.impl.capture

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import unnamed.CacheEntry
import unnamed.LatencyStats
import unnamed.VideoFrame
import unnamed.VideoInputToken

class CameraPixelFrameDispatcher(
    val token: VideoInputToken,
    val handler: () -> Long,
    val onFrame: (VideoFrame) -> Boolean,
) : AutoCloseable {
    @Volatile
    var phase = 0

    @JvmField
    @Volatile
    var frameHandler: ((Any) -> Any?)? = null

    /** The clock of the dispatch timings. */
    @JvmField
    val idleCallback: () -> Long = { System.nanoTime() }
    val open = AtomicBoolean(true)
    @JvmField
    val flushing = AtomicBoolean()
    val submittedCount = AtomicLong()
    val deliveredCount = AtomicLong()
    val droppedCount = AtomicLong()
    internal val pendingFrames = LatencyStats()
    @JvmField
    internal val pendingResults = LatencyStats()

    fun dispatch(frame: CacheEntry) = DetectionDispatch(this)(frame)

    /** The capture generation frames must belong to. */
    fun onDispatch(): Long = handler()

    fun onDispatch2(frame: VideoFrame): Boolean = onFrame(frame)

    /**
     * Closing only clears the open flag and the frame handler. The counters keep their values for
     * diagnostics.
     */
    override fun close() {
        open.set(false)
        frameHandler = null
    }

}
