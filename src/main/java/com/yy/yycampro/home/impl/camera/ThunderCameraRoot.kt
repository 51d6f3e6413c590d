/*
 * Coordinates the one-time release of a Thunder camera integration. releaseAsync starts four steps
 * at once: closing the gate, stop2 on the adapter, release on the adapter and the caller's block.
 * It marks the root cleaned up when all of them have finished. While release is pending, a check
 * runs every 3 s that records a CLEANUP_PENDING error and logs which named steps are unfinished.
 * runGated runs work only while the gate still admits it. Errors passed to setError
 * are kept in cleanupError until release begins.
 */
package com.yy.yycampro.home.impl.camera

import com.yy.yycampro.camera.integration.CameraIntegrationError
import tv.athena.klog.api.KLog
import unnamed.CommonHelpers
import unnamed.HandlerScheduler
import unnamed.ReleasableGate
import unnamed.TimedTaskFactory
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicLong
import java.util.function.BiConsumer

class ThunderCameraRoot(
    val unit: ThunderCameraService,
    // 释放卡住时用于补充“相机释放”下尚未完成的子项名称。
    val pendingProvider: () -> Iterable<String>,
    val scheduler: HandlerScheduler,
    val stopProvider: () -> CompletableFuture<Any?>,
) {
    /**
     * Rescheduled stall check; it behaves the same as StallReportStart, which runs the first
     * check.
     */
    private class StallReportCheck(
        private val future: CompletableFuture<Any?>,
        private val startNanos: Long,
        private val root: ThunderCameraRoot,
        private val scheduler: TimedTaskFactory
    ) : () -> Unit {
        override fun invoke() {
            reportStall(future, startNanos, root, scheduler)
        }
    }

    private class StallReportStart(
        private val future: CompletableFuture<Any?>,
        private val startNanos: Long,
        private val root: ThunderCameraRoot,
        private val scheduler: TimedTaskFactory
    ) : () -> Unit {
        override fun invoke() {
            reportStall(future, startNanos, root, scheduler)
        }
    }

    /**
     * Created before ReleaseSealCapture in releaseAsync, so stop2 takes the active stopper before
     * release clears it.
     */
    private class ReleaseStop(private val camera: AppCameraAdapter) : () -> CompletableFuture<Any?> {
        override fun invoke(): CompletableFuture<Any?> = camera.stop2()
    }

    private class ReleaseSealCapture(private val camera: AppCameraAdapter) : () -> CompletableFuture<Any?> {
        override fun invoke(): CompletableFuture<Any?> = camera.release()
    }

    /**
     * Sets cleanedUp under the lock, which stops reportStall from recording further stall errors,
     * then passes the allOf result to the release future.
     */
    private class ResultDispatcher2(
        private val root: ThunderCameraRoot,
        private val future: CompletableFuture<Any?>,
    ) : BiConsumer<Void?, Throwable?> {
        override fun accept(result: Void?, error: Throwable?) {
            synchronized(root.lock) {
                root.cleanedUp = true
            }
            if (error != null) future.completeExceptionally(error) else future.complete(Unit)
        }
    }

    internal val gate = ReleasableGate()
    /**
     * Guards releasing, cleanedUp, the error fields and releaseFuture.
     */
    val lock = Any()
    var releasing = false
    var cleanedUp = false
    var cleanupError: CameraIntegrationError? = null
    var stallError: CameraIntegrationError? = null
    val id = idCounter.incrementAndGet()

    /**
     * Built without source state, with a completed ready future and without a coordinator, so
     * start configures the service synchronously and stop2 calls the stopper directly.
     */
    val cameraAdapter = AppCameraAdapter(
        CameraImplementation.THUNDER,
        unit,
        null,
        CompletableFuture.completedFuture(Unit),
        null
    )

    // 各释放子操作的名称和 future，用于卡住报警中的未完成清单。
    @Volatile
    var pendingOps: List<Pair<String, CompletableFuture<*>>> = emptyList()

    var releaseFuture: CompletableFuture<Any?>? = null

    companion object {
        val idCounter = AtomicLong()

        // 释放未完成时记录卡住原因并每 3 秒重新检查。
        @JvmStatic
        fun reportStall(
            future: CompletableFuture<Any?>,
            startNanos: Long,
            root: ThunderCameraRoot,
            scheduler: TimedTaskFactory
        ) {
            // Once release is done, no further check is scheduled.
            if (future.isDone) return
            val pendingNames = root.pendingOps
                .filter { !it.second.isDone }
                .map { it.first }
                .toMutableList()
            // Example: if the "相机释放" entry is unfinished and pendingProvider yields "a", the entry
            // "相机释放/a" is appended.
            if ("相机释放" in pendingNames) {
                val extra = root.pendingProvider().map { "相机释放/$it" }
                if (extra.isNotEmpty()) pendingNames.addAll(extra)
            }
            val pendingDesc = pendingNames.ifEmpty { listOf("未知") }.joinToString()
            // Example: a check 6,500,000,000 ns after start reports 6500ms.
            val elapsedMs = (System.nanoTime() - startNanos) / 1_000_000L
            val msg = "Thunder 根退出已等待 ${elapsedMs}ms，未完成: $pendingDesc"
            synchronized(root.lock) {
                // New errors carry no cause, so until cleanup finishes each check replaces
                // stallError with the latest elapsed time.
                if (!root.cleanedUp && root.stallError?.cause == null) {
                    root.stallError = CameraIntegrationError(
                        CameraIntegrationError.Code.CLEANUP_PENDING,
                        msg,
                        null,
                    )
                }
            }
            KLog.w(
                "AppThunderCameraRoot",
                "$msg；重建、录屏和媒体录制准入保持占用",
            )
            scheduler.scheduleTask(
                3000L,
                StallReportCheck(future, startNanos, root, scheduler),
            )
        }

        @JvmStatic
        fun runSafely(block: () -> CompletableFuture<Any?>): CompletableFuture<Any?> {
            return try {
                block()
            } catch (e: Throwable) {
                CommonHelpers.failedFuture(e)
            }
        }
    }

    // gate 已关闭时立即返回 -2，不排队等待。
    fun runGated(
        block: () -> Int?,
    ): Int? {
        if (!gate.tryAcquire()) return -2
        try {
            return block()
        } finally {
            // Only reached after tryAcquire succeeded, so the gate is released exactly once per
            // admitted call.
            gate.release()
        }
    }

    // 重复调用返回首次释放的结果。
    fun releaseAsync(block: () -> CompletableFuture<Any?>): CompletableFuture<Any?> {
        val future: CompletableFuture<Any?>
        synchronized(lock) {
            releaseFuture?.let { return it.thenApply { } }
            releasing = true
            future = CompletableFuture<Any?>()
            releaseFuture = future
        }

        val releaseNanos = System.nanoTime()
        // The first stall check runs 3 s after release begins.
        scheduler.scheduleTask(
            3000L,
            StallReportStart(future, releaseNanos, this, scheduler),
        )

        val stopFuture = gate.closeAsync()
        val stopAdapterFuture = runSafely(ReleaseStop(cameraAdapter))
        val captureFuture = runSafely(ReleaseSealCapture(cameraAdapter))
        val callbackFuture = runSafely(block)

        // Names read by reportStall on the scheduler thread; the field is volatile so that thread
        // sees the new list.
        pendingOps = listOf(
            "宿主命令" to stopFuture,
            "采集停止" to stopAdapterFuture,
            "采集入口封闭" to captureFuture,
            "窗口解绑" to callbackFuture,
        )
        // Completes only after all four steps finish; any failure fails the release future, but
        // cleanedUp is set either way.
        CompletableFuture.allOf(stopFuture, stopAdapterFuture, captureFuture, callbackFuture)
            .whenComplete(ResultDispatcher2(this, future))
        return future.thenApply { }
    }

    fun setError(
        e: CameraIntegrationError,
    ) {
        return synchronized(lock) {
            // 开始释放后不再记录新的错误。
            if (!releasing) cleanupError = e
        }
    }
}
