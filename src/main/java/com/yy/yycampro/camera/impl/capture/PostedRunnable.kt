/*
 * The detection queue's worker run: takes the pending job under the queue lock and runs the
 * detector on it, until no job is left, then marks the queue idle. The wait from offer to start is
 * recorded; a detector failure is counted and the frame released.
 */
package com.yy.yycampro.camera.impl.capture

internal class PostedRunnable(private val queue: CameraPixelDetectionQueue) : () -> Unit {
    override fun invoke() {
        while (true) {
            val job = synchronized(queue.queueLock) {
                val next = queue.pending
                queue.pending = null
                if (next == null) queue.processing = false
                next
            } ?: return
            val now = queue.clock()
            queue.latencyStats.record(now - job.sequence, now)
            try {
                queue.detector(job.task)
            } catch (e: Throwable) {
                synchronized(queue.queueLock) { queue.failedCount++ }
                job.task.onRelease()
            }
        }
    }
}
