/*
 * Performs one render tick. It starts the timeline on first use, renders a frame and reports any
 * error against the active input's token. It then schedules the next tick and passes a
 * SessionCallback to the GL executor while the input still has work.
 */
package com.yy.yycampro.video.pipeline

class RenderRunnable(
    val pipeline: VideoGlPipeline,
) : Runnable {
    override fun run() {
        // A stopped or released pipeline returns here without scheduling another tick, which ends
        // the loop.
        if (!pipeline.running || pipeline.released.get()) return
        try {
            if (pipeline.timeline == null) {
                pipeline.startTimeline(pipeline.timeSource().toLong())
            }
            pipeline.renderFrame()
        } catch (error: Throwable) {
            pipeline.handleFrameError(pipeline.activeInput?.token, error)
        }
        pipeline.scheduleNextTick()
        val input = pipeline.activeInput
        if (input != null) {
            // Only hand off to the GL executor while the input still has work pending
            if (input.pendingPixelFrame == null) {
                val queue = input.frameQueue
                val size = synchronized(queue.lock) { queue.closeables.size }
                // The hand-off is skipped when no frame is held, queued or current and the surface has
                // no frame pending.
                if (size <= 0 && !input.pendingUpdate && input.currentFrame == null) {
                    return
                }
            }
            pipeline.glExecutor.submit(SessionCallback(pipeline, input, 4))
        }
    }
}
