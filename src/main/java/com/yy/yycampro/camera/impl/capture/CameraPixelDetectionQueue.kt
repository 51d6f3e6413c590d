/*
 * Holds at most one pending detection job and the counters around it, all guarded by queueLock,
 * with a HandlerWorker doing the work. drainAndStop shuts the queue down exactly once.
 */
package com.yy.yycampro.camera.impl.capture

import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicBoolean
import unnamed.CacheEntry
import unnamed.FrameWorker
import unnamed.HandlerWorker
import unnamed.LatencyStats
import unnamed.VideoInputToken

class CameraPixelDetectionQueue(
    val detector: (VideoInputToken) -> Unit,
) {
    val worker: FrameWorker = HandlerWorker()

    val clock: () -> Long = { System.nanoTime() }

    val queueLock = Any()

    var stateProcessing = true

    val latencyStats = LatencyStats()

    var processing = false

    var flushRequested = false

    var pending: PendingJob? = null

    var submittedCount = 0L

    var droppedCount = 0L

    var cancelledCount = 0L

    var failedCount = 0L

    var stopFuture: CompletableFuture<*>? = null


    class PendingJob(source: CacheEntry, val sequence: Long) {
        val completed = AtomicBoolean()
        /**
         * The copy's release hook goes through DispatchAction kind 0, so the source entry is
         * released at most once, whichever path triggers it.
         */
        val task: CacheEntry = source.copy(onReleased = DispatchAction(0, this, source))
    }


    fun drainAndStop(): CompletableFuture<*> {
        synchronized(queueLock) {
            // Repeated calls return the same stored future. Only the first call turns processing
            // off, cancels and counts any pending job, and stops the worker.
            var future = stopFuture
            if (future == null) {
                stateProcessing = false
                val job = pending
                if (job != null) {
                    cancelledCount += 1L
                    job.task.onReleased()
                }
                pending = null
                future = worker.stop()
                stopFuture = future
            }
            return future
        }
    }

}
