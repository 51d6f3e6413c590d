/*
 * Serializes host video input starts and stops on top of DefaultVideoCapabilitySession by chaining
 * each step onto one future, lastTask, so a step runs only after the previous one finishes. Each
 * queued start takes a new sequence number, and when its turn comes it is cancelled instead of run
 * if a newer start was queued or the coordinator was released. A successful start becomes the
 * active session, which stopping clears again. A coroutine feeds session state snapshots into
 * onStateChanged, which can queue a camera restart after the active USB source disconnects. All
 * mutable fields are read and written under lock.
 */
package com.yy.yycampro.video.sdk

import com.yy.yycampro.video.api.VideoFailureReason
import com.yy.yycampro.video.api.VideoSessionException
import com.yy.yycampro.video.api.VideoSessionState
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import unnamed.CameraCaptureConfig
import unnamed.FrameFormat
import unnamed.StoppableSession
import unnamed.VideoSessionSnapshot
import unnamed.VideoSource
import unnamed.Futures

/**
 * 串行化宿主输入生命周期，处理切换和 USB 重连。
 */
internal class HostInputCoordinator(internal val capabilitySession: DefaultVideoCapabilitySession) {
    internal val lock = Any()
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Bumped by every queued start and by stopSession on the active session; a queued start runs
     * only while it still equals the number that start took.
     */
    internal var sequence = 0L
    internal var active: ActiveSession? = null
    private var pending: CompletableFuture<Any?>? = null
    /**
     * Tail of the serial chain; it starts completed so the first queued step runs at once.
     */
    private var lastTask: CompletableFuture<Any?> = CompletableFuture.completedFuture(Unit)
    /**
     * Camera config and source reused by startFromSource and by the USB reconnect restart.
     */
    private var lastRequest: CameraRequest? = null
    internal var released = false

    init {
        scope.launch {
            // Snapshots arrive on Dispatchers.Default, so onStateChanged takes lock itself.
            capabilitySession.sessionState.collect(::onStateChanged)
        }
    }

    fun startCamera(
        source: VideoSource.Camera2Source,
        config: CameraCaptureConfig
    ): CompletableFuture<StoppableSession> {
        val future: CompletableFuture<StoppableSession>
        synchronized(lock) {
            if (released) {
                future = CompletableFuture()
                future.completeExceptionally(
                    VideoSessionException(VideoFailureReason.RELEASED, "宿主输入协调器已关闭")
                )
            } else if (active == null && lastTask.isDone) {
                val request = CameraRequest(config, source)
                lastRequest = request
                future = enqueueTask(source) { capabilitySession.startHostCamera(source, request.config) }
            } else {
                future = CompletableFuture()
                future.completeExceptionally(
                    VideoSessionException(VideoFailureReason.BUSY, "宿主输入尚未停止")
                )
            }
        }
        return future
    }

    fun startFromSource(source: VideoSource): CompletableFuture<Unit> {
        val format = FrameFormat(720, 1280, 30, 0)
        val future: CompletableFuture<StoppableSession>
        synchronized(lock) {
            if (released) {
                future = CompletableFuture()
                future.completeExceptionally(
                    VideoSessionException(VideoFailureReason.RELEASED, "宿主输入协调器已关闭")
                )
            } else if (source is VideoSource.Camera2Source) {
                // A camera start keeps the previous request's config and falls back to a default
                // config only when there is no earlier request.
                val config = lastRequest?.config ?: CameraCaptureConfig(720, 1280, 30)
                val req = CameraRequest(config, source)
                lastRequest = req
                future = enqueueTask(source) { capabilitySession.startHostCamera(source, req.config) }
            } else {
                future = enqueueTask(source) { capabilitySession.startHostSource(source, format) }
            }
        }
        // Maps the session to Unit, and failure or cancellation of the start still reaches the
        // caller.
        return future.thenCompose { CompletableFuture.completedFuture(Unit) }
    }

    /**
     * Mutates sequence and lastTask without locking, so callers must hold lock.
     */
    fun enqueueTask(
        source: VideoSource?,
        task: () -> CompletableFuture<StoppableSession>
    ): CompletableFuture<StoppableSession> {
        val operation = ++sequence
        val previous = lastTask
        val done = CompletableFuture<Any?>()
        val result = CompletableFuture<Any?>()
        lastTask = done
        // 等上一个任务结束后再执行，保证生命周期串行
        previous.whenCompleteAsync { _, _ ->
            val stale = synchronized(lock) { released || sequence != operation }
            if (stale) {
                result.cancel(false)
                done.complete(Unit)
                return@whenCompleteAsync
            }
            // A throwing task becomes a failed future, so done still completes and the chain does
            // not stall.
            val started: CompletableFuture<StoppableSession> = try {
                task()
            } catch (throwable: Throwable) {
                Futures.failed(throwable)
            }
            started.whenComplete { session, error ->
                if (error != null) {
                    result.completeExceptionally(error)
                } else {
                    synchronized(lock) {
                        // currentOperationId is stored as ignoredSeq so snapshots from this
                        // start's own operation are skipped in onStateChanged.
                        active = ActiveSession(session, source, capabilitySession.currentOperationId, operation)
                    }
                    result.complete(session)
                }
                // Completed whether or not the start failed, so the next queued step always gets
                // its turn.
                done.complete(Unit)
            }
        }
        return result.thenApply { it as StoppableSession }
    }

    fun enqueueStop(current: ActiveSession?): CompletableFuture<Unit> {
        val previous = lastTask
        val done = CompletableFuture<Any?>()
        lastTask = done
        // The previous step's outcome is ignored; a failed stop leaves lastTask failed but still
        // done.
        previous.whenCompleteAsync { _, _ ->
            stopCurrent(current).whenComplete { _, error ->
                if (error != null) done.completeExceptionally(error) else done.complete(Unit)
            }
        }
        return done.thenApply { Unit }
    }

    fun stopSession(session: StoppableSession): CompletableFuture<Unit> {
        synchronized(lock) {
            val current = active
            // A session that is not the active one is stopped directly, outside the queue.
            if (current == null || current.session !== session) {
                val stopFuture = try {
                    session.stop()
                } catch (throwable: Throwable) {
                    CompletableFuture<Unit>().apply { completeExceptionally(throwable) }
                }
                return stopFuture.thenApply { Unit }
            }
            // If no newer start is queued, this bump makes sequence differ from the active seq, so
            // onStateChanged will not restart a session that is being stopped.
            if (sequence == current.seq) sequence += 1
            return enqueueStop(current)
        }
    }

    fun stopCurrent(session: ActiveSession? = null): CompletableFuture<Unit> {
        val current = synchronized(lock) {
            // With no argument it stops whatever is active; with one, it stops only if that
            // session is still active.
            active?.takeIf { session == null || it === session }
        } ?: return CompletableFuture.completedFuture(Unit)
        val stopFuture: CompletableFuture<Unit> = try {
            current.session.stop().thenApply { }
        } catch (throwable: Throwable) {
            Futures.failed(throwable)
        }
        return stopFuture.thenApply {
            synchronized(lock) {
                // Identity check keeps a session that became active meanwhile from being cleared.
                if (active === current) active = null
            }
        }
    }

    fun onStateChanged(snapshot: VideoSessionSnapshot) {
        synchronized(lock) {
            val current = active ?: return
            // While the active camera start is current and running, lastRequest follows the camera
            // that is actually running, unless the snapshot comes from the start's own operation.
            if (sequence == current.seq && (current.source == null || current.source is VideoSource.Camera2Source) &&
                snapshot.state == VideoSessionState.RUNNING) {
                val running = snapshot.activeSource
                if (running is VideoSource.Camera2Source && snapshot.operationId != current.ignoredSeq) {
                    lastRequest = lastRequest?.copy(source = running)
                }
            }
            // 如果上一个生命周期结束后，用户已请求切到其他源，不能继续用旧的 USB 请求。
            val request = lastRequest?.takeIf {
                !released && sequence == current.seq && !current.stopping
            } ?: return
            // A restart needs every condition: the active USB source is the one that failed, the
            // reason is SOURCE_DISCONNECTED, the snapshot is not from the ignored operation, it
            // matches targetSeq when that is set, and the chain is idle.
            if (current.source !is VideoSource.UsbSource || snapshot.failedSource != current.source ||
                snapshot.lastFailureReason != VideoFailureReason.SOURCE_DISCONNECTED ||
                snapshot.operationId == current.ignoredSeq ||
                (current.targetSeq != null && current.targetSeq != snapshot.operationId) ||
                !lastTask.isDone
            ) return

            // Marks the session so later disconnect snapshots do not queue a second restart.
            current.stopping = true
            enqueueTask(request.source) { capabilitySession.startHostCamera(request.source, request.config) }
        }
    }

    data class CameraRequest(
        val config: CameraCaptureConfig,
        val source: VideoSource.Camera2Source?
    )

    /**
     * seq is this coordinator's start number, while ignoredSeq is the capability session's
     * operation id at the time of the start.
     */
    class ActiveSession(
        val session: StoppableSession,
        val source: VideoSource?,
        val ignoredSeq: Long,
        val seq: Long
    ) {
        var targetSeq: Long? = null
        var stopping = false
    }
}
