/*
 * Guards one camera capture input so that start, stop and release calls never overlap, and all of
 * its state is read and written under the adapter's own monitor. start creates a StartAttempt,
 * runs the caller hooks, sets orientation and format, enables capture and passes a ThunderStopper
 * to handleStartResult. handleStartResult either publishes that stopper or, if the attempt was
 * cancelled or the adapter released in the meantime, stops it at once. stop2 cancels a pending
 * attempt or stops the active session, and keeps its future in stopFuture so that later starts
 * report BUSY until it finishes. release is final: after it, start always fails with RELEASED.
 */
package com.yy.yycampro.home.impl.camera

import com.yy.yycampro.video.api.VideoFailureReason
import com.yy.yycampro.video.api.VideoSessionException
import com.yy.yycampro.video.api.VideoSessionState
import com.yy.yycampro.video.sdk.DefaultVideoCapabilitySession
import com.yy.yycampro.video.sdk.HostInputCoordinator
import unnamed.CameraApi
import unnamed.CameraCaptureConfig
import unnamed.CameraCaptureFormat
import unnamed.CameraResult
import unnamed.CommonHelpers
import unnamed.StoppableSession
import unnamed.VideoSessionSnapshot
import unnamed.VideoSource
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicLong

class AppCameraAdapter internal constructor(
    val implementation: CameraImplementation,
    val camera: CameraApi,
    sourceState: DefaultVideoCapabilitySession?,
    val readyFuture: CompletableFuture<Any?>,
    internal val sdkSession: HostInputCoordinator?,
) {
    /**
     * When it is non-null, start defers configuration to the readyFuture callback, and
     * retainSelection reads the camera's source-state snapshot from it.
     */
    internal val sourceState: DefaultVideoCapabilitySession? = sourceState

    // stop 时记录的 Camera2 来源与前后置选择。
    data class RetainedCameraSelection(
        val source: VideoSource.Camera2Source,
        val front: Boolean,
    )

    // 每个 start 调用维护独立生命周期：停止后旧 camera 回调不能再写入新 attempt 的结果。
    class StartAttempt {
        /**
         * Completes with the StoppableSession on success. It fails on a start error, on
         * cancellation by stop2 or on release.
         */
        val startFuture = CompletableFuture<Any?>()
        /**
         * Completes once the attempt is fully over, including stopping a session obtained after
         * cancellation. stop2 hands this future out as its stop result.
         */
        val completionFuture = CompletableFuture<Any?>()
        var cancelled = false
        /**
         * Set just before capture is enabled. While it is false, stop2 and release finish the
         * attempt themselves; once it is true, they leave the attempt to handleStartResult.
         */
        var started = false
    }

    // 停止 Thunder 采集；重复调用只停止一次。
    class ThunderStopper(
        val camera: CameraApi,
        val owner: AppCameraAdapter,
    ) : StoppableSession {
        companion object {
            /**
             * Incremented once per ThunderStopper constructed; nothing in these files decrements
             * it.
             */
            val instanceCount = AtomicLong()
        }

        init {
            instanceCount.incrementAndGet()
        }

        /**
         * Set only after setAutoExposureEnabled(false) succeeds, so a failed stop can be retried
         * by calling stop again.
         */
        @Volatile var stopped = false

        override fun stop(): CompletableFuture<Any?> {
            // Uses the owning adapter's monitor, the same one its synchronized methods hold, so a
            // stop never interleaves with start, stop2 or release.
            synchronized(owner) {
                if (stopped) return CompletableFuture.completedFuture(Unit)
                val result = camera.setAutoExposureEnabled(false)
                if (result is CameraResult.Failure) {
                    return CompletableFuture<Any?>().also {
                        it.completeExceptionally(IllegalStateException("Thunder Camera 停止失败: $result"))
                    }
                }
                stopped = true
                return CompletableFuture.completedFuture(Unit)
            }
        }
    }

    companion object {
        @JvmStatic
        fun busyFuture(): CompletableFuture<Any?> = CompletableFuture<Any?>().also {
            it.completeExceptionally(
                VideoSessionException(
                    VideoFailureReason.BUSY,
                    "Camera 输入仍在停止或已启动，不能重复启动"
                )
            )
        }
    }

    /**
     * Session of the running capture. While it is non-null start returns BUSY; it is cleared when
     * its stop completes or by release.
     */
    var stopper: StoppableSession? = null

    var retainedSelection: RetainedCameraSelection? = null

    /**
     * Attempt between start and handleStartResult. While it is non-null start returns BUSY, and
     * stop2 or release cancels it.
     */
    var pendingAttempt: StartAttempt? = null
    /**
     * Last stop in flight. A completed value is only discarded by the next start or stop2.
     */
    var stopFuture: CompletableFuture<Any?>? = null

    var released = false
    var releaseFuture: CompletableFuture<Any?>? = null

    /**
     * Turns a camera Failure into an OPEN_FAILED exception naming the implementation and step;
     * start catches it and routes it to handleStartResult.
     */
    fun checkResult(result: CameraResult<*>, step: String) {
        if (result is CameraResult.Failure) {
            throw VideoSessionException(VideoFailureReason.OPEN_FAILED, "$implementation $step 失败: $result")
        }
    }

    /**
     * Settles an attempt exactly once. pendingAttempt is cleared only while it still points to
     * this attempt, so a newer attempt is never dropped. On failure, completionFuture still
     * completes with Unit, so stop2 waiters are released even when the start failed.
     */
    fun handleStartResult(attempt: StartAttempt, session: StoppableSession?, failure: Throwable?) {
        val startFuture = attempt.startFuture
        if (pendingAttempt === attempt) pendingAttempt = null
        if (failure != null) {
            startFuture.completeExceptionally(failure)
            attempt.completionFuture.complete(Unit)
            return
        }
        if (attempt.cancelled || released) {
            // 启动已被取消或适配器已释放：停止刚拿到的会话后再完成本轮收口。
            if (session != null) {
                stopper = session
                val future = try {
                    // With a coordinator the session is stopped through sdkSession.stopSession
                    // instead of directly; a throw becomes a failed future.
                    if (sdkSession != null) sdkSession.stopSession(session) else session.stop()
                } catch (e: Throwable) {
                    CommonHelpers.failedFuture(e)
                }
                // completionFuture completes whatever the stop's outcome, so a stop error never
                // leaves stop2 callers waiting.
                future.whenComplete { _, _ ->
                    synchronized(this) {
                        if (stopper === session) stopper = null
                    }
                    attempt.completionFuture.complete(Unit)
                }
                return
            }
            error("Required value was null.")
        }
        if (session != null) {
            stopper = session
            startFuture.complete(session)
            return
        }
        // A null session without a failure throws IllegalStateException from error().
        error("Required value was null.")
    }

    @Synchronized
    fun start(
        config: CameraCaptureConfig,
        beforeStart: () -> Unit,
        beforeCapture: () -> Unit,
    ): CompletableFuture<Any?> {
        if (released) {
            return CompletableFuture<Any?>().also {
                it.completeExceptionally(
                    VideoSessionException(VideoFailureReason.RELEASED, "AppCameraAdapter 已释放")
                )
            }
        }
        // A finished stop is forgotten here; an unfinished one means start answers BUSY, for
        // example while session.stop from stop2 is still pending.
        stopFuture?.let {
            if (!it.isDone) return busyFuture()
            stopFuture = null
        }
        if (stopper != null) return busyFuture()
        if (pendingAttempt != null) return busyFuture()
        val attempt = StartAttempt()
        pendingAttempt = attempt
        try {
            // Hooks run while this thread holds the monitor, so they may reenter stop2 or release;
            // the checks after each hook catch that case and return the already failed
            // startFuture.
            beforeStart()
        } catch (e: Throwable) {
            handleStartResult(attempt, null, e)
            return attempt.startFuture.thenApply { }
        }
        if (pendingAttempt !== attempt || attempt.cancelled || released) {
            return attempt.startFuture.thenApply { }
        }
        // The deferred path returns right away; CameraStartCallback gets the attempt,
        // beforeCapture and config once readyFuture completes.
        if (sourceState != null) {
            // 等待就绪信号后再启动采集。
            val onReady = CameraStartCallback(this, attempt, beforeCapture, config)
            readyFuture.whenComplete { value, error -> onReady.invoke(value, error) }
        } else {
            try {
                // Orientation is written only when it differs from the current one.
                if (camera.getCaptureOrientation() != config.orientation) {
                    checkResult(camera.setCaptureOrientation(config.orientation), "设置采集方向")
                }
                checkResult(
                    camera.setCaptureFormat(
                        CameraCaptureFormat(config.width, config.height, config.fps)
                    ), "设置采集规格"
                )
                if (pendingAttempt !== attempt || attempt.cancelled || released) {
                    return attempt.startFuture.thenApply { }
                }
                beforeCapture()
                if (pendingAttempt !== attempt || attempt.cancelled || released) {
                    return attempt.startFuture.thenApply { }
                }
                attempt.started = true
                // Enabling auto exposure is the step that begins capture here; ThunderStopper
                // reverses it by disabling it.
                checkResult(camera.setAutoExposureEnabled(true), "开启采集")
                handleStartResult(attempt, ThunderStopper(camera, this), null)
            } catch (e: Throwable) {
                handleStartResult(attempt, null, e)
            }
        }
        // Callers receive Unit, not the session; the session is kept in stopper.
        return attempt.startFuture.thenApply { }
    }

    @Synchronized
    fun stop2(): CompletableFuture<Any?> {
        // Repeated calls during a stop share the same pending stop.
        stopFuture?.let {
            if (!it.isDone) return it.thenApply { }
            stopFuture = null
        }
        // 采集已启动或交由协同器管理时，先保存当前选择。
        if ((stopper != null) || (pendingAttempt?.started == true) || (sdkSession != null)) {
            retainSelection()
        }
        // A cancelled attempt that has not started is finished now. A started one completes later,
        // when handleStartResult stops its session. In both cases stopFuture keeps start answering
        // BUSY until then.
        pendingAttempt?.let {
            it.cancelled = true
            it.startFuture.completeExceptionally(
                VideoSessionException(VideoFailureReason.CANCELLED, "启动意图已停止")
            )
            if (!it.started) {
                pendingAttempt = null
                it.completionFuture.complete(Unit)
            }
            stopFuture = it.completionFuture
            return it.completionFuture.thenApply { }
        }
        val session = stopper
        // Nothing is running and there is no coordinator, so the stop is already complete.
        if (session == null && sdkSession == null) return CompletableFuture.completedFuture(Unit)
        val future = CompletableFuture<Any?>()
        stopFuture = future
        val stopped = try {
            if (sdkSession != null) {
                // With a coordinator, its sequence is bumped and a stop is queued under the
                // coordinator's lock; the local stopper is not called.
                synchronized(sdkSession.lock) {
                    sdkSession.sequence += 1L
                    sdkSession.enqueueStop(null)
                }
            } else {
                if (session == null) throw IllegalStateException("Required value was null.")
                session.stop()
            }
        } catch (e: Throwable) {
            CompletableFuture<Any?>().also { it.completeExceptionally(e) }
        }
        stopped.whenComplete { _, error ->
            synchronized(this) {
                // Cleared only if it still refers to the session stopped here.
                if (stopper === session) stopper = null
            }
            if (error != null) future.completeExceptionally(error) else future.complete(Unit)
        }
        return future.thenApply { }
    }

    // 仅在会话处于运行、启动或切换中且来源为 Camera2 时记录选择。
    fun retainSelection() {
        if (released) return
        val capability = sourceState ?: return
        // Any exception or type mismatch while reading the snapshot means no selection is
        // recorded; an earlier retainedSelection stays unchanged.
        val snapshot = runCatching {
            capability.camera!!.sourceState.value as VideoSessionSnapshot
        }.getOrNull() ?: return
        if (snapshot.state !in setOf(
                VideoSessionState.RUNNING,
                VideoSessionState.STARTING,
                VideoSessionState.SWITCHING
            )
        ) {
            return
        }
        // activeSource is preferred over requestedSource; any source other than Camera2 is
        // ignored.
        val source = (snapshot.activeSource ?: snapshot.requestedSource) as? VideoSource.Camera2Source ?: return
        val front = runCatching { camera.isFrontCamera() }.getOrNull() ?: return
        retainedSelection = RetainedCameraSelection(source, front)
    }

    @Synchronized
    fun release(): CompletableFuture<Any?> {
        // 上一次释放未以异常结束时复用其结果。
        releaseFuture?.takeUnless { it.isCompletedExceptionally }?.let { return it.thenApply { } }
        val future = CompletableFuture<Any?>()
        releaseFuture = future
        // Set first so that an attempt still running stops its session in handleStartResult
        // instead of publishing it.
        released = true
        retainedSelection = null
        // A started attempt stays in pendingAttempt; handleStartResult will finish it and complete
        // its completionFuture.
        pendingAttempt?.let {
            it.cancelled = true
            it.startFuture.completeExceptionally(
                VideoSessionException(VideoFailureReason.RELEASED, "启动前适配器已释放")
            )
            if (!it.started) {
                pendingAttempt = null
                it.completionFuture.complete(Unit)
            }
        }
        // The stopper is dropped here without calling stop; ThunderCameraRoot runs stop2 before
        // release, so stop2 has already taken it.
        stopper = null
        val done = try {
            CompletableFuture.completedFuture<Any?>(Unit)
        } catch (e: Throwable) {
            CompletableFuture<Any?>().also { it.completeExceptionally(e) }
        }
        done.whenComplete { _, error ->
            if (error != null) future.completeExceptionally(error) else future.complete(Unit)
        }
        return future.thenApply { }
    }
}
