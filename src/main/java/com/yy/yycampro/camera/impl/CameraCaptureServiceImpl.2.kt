/*
 * Implements a camera capture service that drives a shared video session, reports long-running
 * camera operations to view callbacks, and configures preview and frame-processing pipelines.
 * Session commands go through a command queue, and callbacks to listeners go through a trampoline
 * dispatcher that is drained after the queue or dispatcher lock is released, so external code
 * never runs under those locks. Switch and reconfigure operations sit in atomic slots, and
 * whichever path clears a slot first is the only one that finishes that operation. Generation and
 * revision counters let late completions tell whether the session, source or processor setup has
 * changed since they started.
 */
package com.yy.yycampro.camera.impl

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import com.yy.yycampro.camera.api.CameraErrorReason
import com.yy.yycampro.camera.api.CameraOperationStatus
import com.yy.yycampro.camera.api.CameraOperationType
import com.yy.yycampro.camera.api.CameraPreviewScaleMode
import com.yy.yycampro.camera.api.ICameraCaptureService
import com.yy.yycampro.camera.log.CameraLog
import com.yy.yycampro.video.api.VideoFailureReason
import com.yy.yycampro.video.api.VideoOutputKind
import com.yy.yycampro.video.api.VideoSessionException
import com.yy.yycampro.video.api.VideoSessionState
import com.yy.yycampro.video.pipeline.DefaultVideoSession
import com.yy.yycampro.video.pipeline.PipelineTask
import unnamed.AsyncReleasable
import unnamed.CameraCaptureConfig
import unnamed.CameraControl
import unnamed.CameraError
import unnamed.CameraOperationEvent
import unnamed.CameraPreviewController
import unnamed.CameraVideoCommandQueue
import unnamed.CaptureController
import unnamed.CaptureLifecycle
import unnamed.CommonHelpers
import unnamed.EventCallback
import unnamed.FrameObserverHost
import unnamed.FramePipelineConfigurer
import unnamed.FrameProcessor3
import unnamed.PreviewListener
import unnamed.ProcessorConfiguration
import unnamed.TrampolineExecutor
import unnamed.VideoCaptureController
import unnamed.VideoSessionController
import unnamed.VideoSource
import unnamed.VideoTextureFrame
import unnamed.ViewCallbacks
import unnamed.YuvOutputModeHolder

import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

import tv.athena.annotation.ServiceRegister

/**
 * Registered as the implementation of the capture service interface. It also serves every narrower
 * controller role, so all of them share one session, config and callback state.
 */
@ServiceRegister(serviceInterface = ICameraCaptureService::class)
class CameraCaptureServiceImpl(
    private val previewConfiguration: ((config: CameraCaptureConfig, enabled: Boolean, mirror: Boolean) -> Unit)?,
    private val component: String,
) : ICameraCaptureService,
    CameraControl,
    CameraPreviewController,
    CaptureController,
    CaptureLifecycle,
    FrameObserverHost,
    VideoCaptureController,
    VideoSessionController,
    FramePipelineConfigurer,
    AsyncReleasable,
    YuvOutputModeHolder {

    // Failures thrown by external callbacks are logged and the remaining callbacks still run.
    private val callbackDispatcher = TrampolineExecutor { error ->
        CameraLog.error(CameraLog.Category.API, component, error) {
            "外部回调异常，已跳过并继续派发后续回调"
        }
    }
    /**
     * Each time the queue's lock is released, it drains the callback dispatcher, so events posted
     * while enqueueing are delivered outside the lock.
     */
    private val commandQueue = CameraVideoCommandQueue { callbackDispatcher.drain() }
    private val previewListeners = CopyOnWriteArrayList<PreviewListener>()
    private val cameraEventHandlers = CopyOnWriteArrayList<ViewCallbacks>()
    /**
     * Starts at 0, so the first operation id is 1.
     */
    private val nextOperationId = AtomicLong()
    /**
     * Holds at most one switch operation; getAndSet(null) makes sure it is finished only once.
     */
    private val pendingSwitchOperation = AtomicReference<PendingOperation?>()
    /**
     * Holds at most one reconfigure operation; its phase advances by putting a new instance into
     * the slot.
     */
    private val reconfigureOperation = AtomicReference<ReconfigureOperation?>()
    private var boundContext: Context? = null

    @Volatile
    private var videoSession: DefaultVideoSession? = null

    @Volatile
    private var frameProcessor: FrameProcessor3? = null

    @Volatile
    private var sourceGeneration: Long = 0L

    @Volatile
    private var config = CameraCaptureConfig()

    private var previewScaleOverride: CameraPreviewScaleMode? = null

    @Volatile
    private var previewOutputEnabled = true

    @Volatile
    private var previewMirrorEnabled = false

    @Volatile
    private var captureStopCompletion: CompletableFuture<Unit>? = null

    @Volatile
    private var captureCommandGeneration = 0L

    @Volatile
    private var latestOutput: VideoTextureFrame? = null

    @Volatile
    private var texturePipelineEnabled = false

    /**
     * Compared during rollback, so a failed configuration only restores state if no newer
     * configuration was submitted meanwhile.
     */
    private var processorConfigurationRevision = 0L

    /**
     * Must be assigned before configurationResult is called with code 0, otherwise reading it
     * throws.
     */
    private lateinit var sessionConfigurationCompletion: CompletableFuture<Unit>

    private fun submitProcessorConfiguration(
        session: DefaultVideoSession,
        configuration: ProcessorConfiguration,
    ): CompletableFuture<Unit> {
        val future = CompletableFuture<Unit>()
        // If the session refuses the task, the future fails at once with RELEASED, so callers
        // never wait on a task that will not run.
        if (!session.post(PipelineTask(session, 0, future, configuration))) {
            future.completeExceptionally(
                DefaultVideoSession.sessionException(VideoFailureReason.RELEASED, "会话控制已关闭"),
            )
        }
        return future
    }

    private fun onProcessorConfigurationComplete(session: DefaultVideoSession, error: Throwable?) {
        // Ignores successes, completions from a replaced session, and errors caused by
        // cancellation, for example commands dropped by enqueueShared after a session change.
        if (videoSession === session && error != null && error.cause !is CancellationException) {
            // Prefers the cause's message, because the error passed to a completion callback may
            // be a wrapper around the real failure.
            val message = error.cause?.message ?: error.message
            val cameraError = CameraError(CameraErrorReason.UNKNOWN, "处理器配置失败：$message", true)
            dispatchCameraEvent { it.onError(cameraError) }
        }
    }

    private fun beginReconfigureOperation(generation: Long): PendingOperation? {
        val operation = createOperation(CameraOperationType.SESSION_RECONFIGURE, generation)
        val pending = ReconfigureOperation(operation, ReconfigureOperationPhase.PENDING_FIRST_FRAME)
        // Retries only when the slot was emptied between the failed compareAndSet and the get; a
        // slot that is still occupied means another reconfigure owns it, and null is returned.
        while (true) {
            if (reconfigureOperation.compareAndSet(null, pending)) {
                startOperation(operation)
                // Returns null if the slot was cleared or replaced while the operation was
                // starting, so the caller does not treat a cancelled operation as live.
                return operation.takeIf { reconfigureOperation.get()?.operation == operation }
            }
            if (reconfigureOperation.get() != null) return null
        }
    }

    private fun buildSessionEventCallback(generation: Long, active: () -> Boolean): EventCallback =
        SessionEventCallback(generation, this, active)

    private fun cameraSpec(front: Boolean): VideoSource.Camera2Source? {
        // Returns null when no context is bound, when the camera lookup throws, or when no front
        // or back lens exists.
        val context = boundContext ?: return null
        val cameraId = runCatching {
            val manager = context.applicationContext.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            val wantedFacing = if (front) CameraMetadata.LENS_FACING_FRONT else CameraMetadata.LENS_FACING_BACK
            val cameraIdList = manager.cameraIdList
            // For example, if front is requested and the only camera is back-facing id "0", the
            // fallback picks "0".
            val cameraIds = cameraIdList.map { id ->
                id to manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING)
            }
            // Prefer the requested facing, otherwise fall back to any front or back camera.
            cameraIds.firstOrNull { (_, facing) -> facing == wantedFacing }?.first
                ?: cameraIds.firstOrNull { (_, facing) ->
                    facing == CameraMetadata.LENS_FACING_FRONT || facing == CameraMetadata.LENS_FACING_BACK
                }?.first
        }.getOrNull() ?: return null
        return VideoSource.Camera2Source(cameraId)
    }

    private fun cancelPendingOperations() {
        cancelPendingSwitchOperation()
        // Cancelled operations are reported with result code -1.
        reconfigureOperation.getAndSet(null)?.let { operation ->
            finishOperation(operation.operation, CameraOperationStatus.CANCELLED, -1)
        }
    }

    private fun cancelPendingSwitchOperation() {
        pendingSwitchOperation.getAndSet(null)?.let { operation ->
            finishOperation(operation, CameraOperationStatus.CANCELLED, -1)
        }
    }

    private fun captureStopPending(): Boolean =
        captureStopCompletion?.let { completion -> !completion.isDone || completion.isCompletedExceptionally } == true

    private fun completeReadyReconfigureOperation() {
        // Uses compareAndSet so that a concurrent cancel and this completion cannot both finish
        // the same operation.
        while (true) {
            val pending = reconfigureOperation.get()
            if (pending == null || pending.phase != ReconfigureOperationPhase.READY_TO_COMPLETE) return
            if (reconfigureOperation.compareAndSet(pending, null)) {
                finishOperation(pending.operation, CameraOperationStatus.COMPLETED)
                return
            }
        }
    }

    private fun configurationResult(code: Int): CompletableFuture<Unit> {
        // Any non-zero code fails at once: -5 maps to BUSY and every other value maps to
        // OPEN_FAILED.
        if (code != 0) {
            return CompletableFuture<Unit>().apply {
                completeExceptionally(
                    VideoSessionException(
                        if (code == -5) VideoFailureReason.BUSY else VideoFailureReason.OPEN_FAILED,
                        "会话/规格配置请求失败 code=$code",
                    ),
                )
            }
        }
        // Code 0 defers to the session's own configuration future, with its result mapped to Unit.
        return sessionConfigurationCompletion.thenApply { Unit }
    }

    // On failure, restores the previous processor state and re-applies it before reporting the error.
    private fun onFramePipelineConfigured(
        result: CompletableFuture<Unit>,
        session: DefaultVideoSession,
        revision: Long,
        frameProcessor: FrameProcessor3?,
        texturePipelineEnabled: Boolean,
        error: Throwable?,
    ) {
        if (error == null) {
            result.complete(Unit)
            return
        }
        // Read into a local so that the same instance is locked and drained.
        val callbackDispatcher = this.callbackDispatcher
        val rollback: CompletableFuture<Unit>? = try {
            synchronized(callbackDispatcher.lock) {
                // Rolls back only if the same session is current, no newer revision was submitted
                // and no stop is pending. Otherwise the error is reported with nothing restored.
                if (videoSession === session && processorConfigurationRevision == revision && !captureStopPending()) {
                    // The frameProcessor and texturePipelineEnabled parameters are the values from
                    // before the failed change, and they are written back here.
                    this.frameProcessor = frameProcessor
                    this.texturePipelineEnabled = texturePipelineEnabled
                    config = config.copy(texturePipelineEnabled = texturePipelineEnabled)
                    applyProcessorConfiguration()
                } else {
                    null
                }
            }
        } finally {
            // Drains in finally, after the lock is released, so callbacks queued during rollback
            // run even if applying the configuration throws.
            callbackDispatcher.drain()
        }
        if (rollback == null) {
            result.completeExceptionally(error)
        } else {
            // The original error is always the one reported. A different rollback failure is
            // attached to it as suppressed, and the result completes only after the rollback
            // finishes.
            rollback.whenComplete { _, rollbackError ->
                if (rollbackError != null && rollbackError !== error) {
                    error.addSuppressed(rollbackError)
                }
                result.completeExceptionally(error)
            }
        }
    }

    private fun configurePreview(
        next: CameraCaptureConfig = config,
        enabled: Boolean = previewOutputEnabled,
        mirror: Boolean = previewMirrorEnabled,
    ): CompletableFuture<Unit> {
        val previewConfiguration = this.previewConfiguration
        val previewScaleOverride = this.previewScaleOverride
        // A non-null scale override replaces the config's own preview scale mode. Everything else
        // in next is passed through unchanged.
        val resolved = next.copy(previewScaleMode = previewScaleOverride ?: next.previewScaleMode)
        return try {
            if (previewConfiguration != null) {
                // The injected callback runs synchronously, so success is returned as an already
                // completed future.
                previewConfiguration(resolved, enabled, mirror)
                CompletableFuture.completedFuture(Unit)
            } else {
                previewBinding.configure(resolved, enabled, mirror)
            }
        } catch (e: Throwable) {
            CommonHelpers.failedFuture(e)
        }
    }

    private fun createOperation(
        type: CameraOperationType,
        generation: Long,
        targetFront: Boolean? = null,
    ): PendingOperation = PendingOperation(nextOperationId.incrementAndGet(), generation, type, targetFront)

    // Identifies the frame currently shown, only while the session is running and nothing changed meanwhile.
    private fun currentPreviewFrameIdentity(): Any? {
        // Takes a snapshot of the fields first, then checks further down that none of them
        // changed, so a session, source or capture change during the check yields null.
        val videoSession = this.videoSession ?: return null
        val sourceGeneration = this.sourceGeneration
        val captureCommandGeneration = this.captureCommandGeneration
        val value = videoSession.stateFlow.value
        val latestOutput = this.latestOutput ?: return null
        val token = latestOutput.frame.inputToken
        // Also requires that the latest frame came from the session's current source and epoch,
        // and is not a transition hold.
        if (captureStopCompletion == null && value.state == VideoSessionState.RUNNING &&
            value.source?.id == token.sourceId && value.sourceEpoch == token.sourceEpoch &&
            latestOutput.outputKind != VideoOutputKind.TRANSITION_HOLD &&
            this.videoSession === videoSession &&
            this.sourceGeneration == sourceGeneration &&
            this.captureCommandGeneration == captureCommandGeneration
        ) {
            return PreviewFrameIdentity(token.sourceId, sourceGeneration, captureCommandGeneration, token.sourceEpoch)
        }
        return null
    }

    private fun dispatchCameraEvent(action: (ViewCallbacks) -> Unit) {
        // Iterates over a snapshot, so handlers added or removed during dispatch do not affect
        // this round. Each handler gets its own posted task.
        for (handler in cameraEventHandlers.toList()) {
            callbackDispatcher.post { action(handler) }
        }
    }

    private fun dispatchOperationEvent(
        operation: PendingOperation,
        status: CameraOperationStatus,
        resultCode: Int = 0,
        error: CameraError? = null,
    ) {
        // The event carries the generation recorded when the operation was created, not the
        // current one.
        val event = CameraOperationEvent(
            operation.operationId,
            operation.sourceGeneration,
            operation.type,
            status,
            resultCode,
            error,
        )
        dispatchCameraEvent { it.onOperationEvent(event) }
    }

    private fun dispatchPreviewEvent(action: (PreviewListener) -> Unit) {
        for (listener in previewListeners.toList()) {
            callbackDispatcher.post { action(listener) }
        }
    }

    private fun <T> enqueueShared(
        shared: DefaultVideoSession,
        name: String,
        action: () -> CompletableFuture<T>,
    ): CompletableFuture<T> {
        val commandQueue = this.commandQueue
        return try {
            synchronized(commandQueue) {
                // The session check happens when the command runs rather than when it is queued,
                // so commands queued before a session change or stop are cancelled instead of
                // acting on the new session.
                commandQueue.enqueue(name) {
                    if (videoSession === shared && !captureStopPending()) {
                        action()
                    } else {
                        CompletableFuture<T>().apply {
                            completeExceptionally(CancellationException("视频会话已更换"))
                        }
                    }
                }
            }
        } finally {
            // Runs after the monitor is released, even if enqueue throws, so pending callbacks are
            // still drained.
            commandQueue.onUnlocked.invoke()
        }
    }

    /**
     * Data-class equality compares field values, but the slot's compareAndSet compares references,
     * so each phase change needs a fresh instance.
     */
    data class ReconfigureOperation(
        val operation: PendingOperation,
        val phase: ReconfigureOperationPhase,
    )

    /**
     * An operation starts in PENDING_FIRST_FRAME. Only READY_TO_COMPLETE lets
     * completeReadyReconfigureOperation finish it.
     */
    enum class ReconfigureOperationPhase {
        PENDING_FIRST_FRAME,
        READY_TO_COMPLETE,
    }
}
