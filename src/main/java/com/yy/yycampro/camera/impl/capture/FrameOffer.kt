/*
 * Hands a frame to the detection queue, which keeps a single pending slot under the queue lock. A
 * newer frame replaces and releases the older one, and a worker run is submitted only when none is
 * marked running.
 */
package com.yy.yycampro.camera.impl.capture

import unnamed.CacheEntry

/**
 * CameraPixelDetectionQueue.offer bridge.
 *
 * Keeps only the newest pending frame, releasing the one it replaces, and posts a
 * worker run when none is scheduled.
 */
internal class FrameOffer(private val queue: CameraPixelDetectionQueue) : (CacheEntry) -> Unit {

    override fun invoke(frame: CacheEntry) {
        val currentJob = CameraPixelDetectionQueue.PendingJob(frame, queue.clock())
        synchronized(queue.queueLock) {
            // submittedCount counts every offer, whether accepted or not.
            queue.submittedCount++
            if (!queue.stateProcessing) {
                queue.droppedCount++
                currentJob.task.onRelease()
            } else {
                val evicted = queue.pending
                if (evicted != null) {
                    // A replaced frame is counted as processed, not dropped.
                    queue.processedCount++
                    evicted.task.onRelease()
                }
                queue.pending = currentJob
                if (!queue.processing) {
                    queue.processing = true
                    // processing is set before submitting so that concurrent offers don't post a
                    // second run; a throw from submit counts as a failed submit.
                    val submitted = try {
                        val task = PostedRunnable(queue)
                        queue.worker.post(task)
                    } catch (e: Throwable) {
                        false
                    }
                    // On failure the processing flag and the pending slot are rolled back and the new
                    // frame is released, so no pending job is left without a worker.
                    if (!submitted) {
                        queue.processing = false
                        queue.pending = null
                        queue.droppedCount++
                        currentJob.task.onRelease()
                    }
                }
            }
        }
    }
}
