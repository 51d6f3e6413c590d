/*
 * Carries a renderer token, a handler and a frame output, with atomic counters that the source's
 * diagnostics read for delivered and submitted frames.
 */
package com.yy.yycampro.camera.impl.capture

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import unnamed.LatencyStats
import unnamed.VideoInputToken

class CameraPixelFrameDispatcher(
    val token: VideoInputToken,
    val handler: () -> Unit,
    val onFrame: (Any) -> Unit,
) : AutoCloseable {
    @Volatile
    var phase = 0

    @Volatile
    var frameHandler: ((Any) -> Unit)? = null

    val idleCallback: () -> Unit = {
    }
    val open = AtomicBoolean(true)
    val flushing = AtomicBoolean()
    val submittedCount = AtomicLong()
    val deliveredCount = AtomicLong()
    val droppedCount = AtomicLong()
    val pendingFrames = LatencyStats()
    val pendingResults = LatencyStats()

    /**
     * Closing only clears the open flag and the frame handler. The counters keep their values for
     * diagnostics.
     */
    override fun close() {
        open.set(false)
        frameHandler = null
    }

}
