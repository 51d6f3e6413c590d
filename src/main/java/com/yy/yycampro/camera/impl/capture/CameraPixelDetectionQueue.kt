/*
 * Holds at most one pending detection job and the counters around it, all guarded by queueLock,
 * with a HandlerWorker doing the work. submit offers a frame (FrameOffer) and the worker runs the
 * detector on the newest one (PostedRunnable). drainAndStop shuts the queue down exactly once.
 */
package com.yy.yycampro.camera.impl.capture

import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicBoolean
import unnamed.CacheEntry
import unnamed.HandlerWorker
import unnamed.LatencyStats

class CameraPixelDetectionQueue(
    val detector: (CacheEntry) -> Unit,
) {
    val worker = HandlerWorker()

    val clock: () -> Long = { System.nanoTime() }

    val queueLock = Any()

    var stateProcessing = true

    internal val latencyStats = LatencyStats()

    var processing = false

    var flushRequested = false

    var pending: PendingJob? = null

    var submittedCount = 0L

    /** Frames replaced by a newer one before the worker took them. */
    var processedCount = 0L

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
        val task: CacheEntry = source.copy(onRelease = DispatchAction(0, this, source))
    }


    fun submit(frame: CacheEntry) = FrameOffer(this)(frame)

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
                    job.task.onRelease()
                }
                pending = null
                future = worker.stop()
                stopFuture = future
            }
            return future
        }
    }

}
