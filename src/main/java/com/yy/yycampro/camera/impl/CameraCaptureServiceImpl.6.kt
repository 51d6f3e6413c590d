/*
 * Runs camera capture on a shared video session. It holds the active camera source, the capture
 * config, the preview flags and the output config in volatile fields, and publishes state through
 * MutableStateFlows. Completion handlers for asynchronous work (source selection, file audio,
 * output config, capture stop) change the shared fields under callbackDispatcher.lock and always
 * flush the dispatcher in a finally block, so queued callbacks run after the lock is released.
 * Stale results are dropped by comparing the identity of the session, future or coordinator and
 * the captureCommandGeneration counter. A successful selection emits new parameters, fires
 * listener events and completes any pending switch or reconfigure operation; a failed one fails
 * those operations with a CameraError.
 */
package com.yy.yycampro.camera.impl

import com.yy.yycampro.camera.api.CameraCaptureOrientation
import com.yy.yycampro.camera.api.CameraCaptureState
import com.yy.yycampro.camera.api.CameraErrorReason
import com.yy.yycampro.camera.api.CameraOperationStatus
import com.yy.yycampro.camera.api.CameraVideoFormatSupportStatus
import com.yy.yycampro.camera.api.ICameraCaptureService
import com.yy.yycampro.camera.impl.capture.CameraVideoSource
import com.yy.yycampro.video.api.VideoSessionState
import com.yy.yycampro.video.pipeline.DefaultVideoSession

import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.flow.MutableStateFlow

import tv.athena.annotation.ServiceRegister
import unnamed.AsyncPlayerConfig
import unnamed.AsyncReleasable
import unnamed.AudioCoordinator
import unnamed.AudioState
import unnamed.CallbackDispatcher
import unnamed.CameraCaptureConfig
import unnamed.CameraCaptureFormat
import unnamed.CameraControl
import unnamed.CameraError
import unnamed.CameraPreviewController
import unnamed.CameraVideoParameters
import unnamed.CaptureController
import unnamed.CaptureLifecycle
import unnamed.FileAudioSink
import unnamed.FrameObserver
import unnamed.FrameObserverHost
import unnamed.FrameObserverOptions
import unnamed.FramePipelineConfigurer
import unnamed.VideoCaptureController
import unnamed.VideoFormatSupport
import unnamed.VideoOutputConfig
import unnamed.VideoSessionController
import unnamed.VideoSourceSelection
import unnamed.VideoSourceSpec
import unnamed.VideoSourceState
import unnamed.YuvFrameObserver

/**
 * The service registration binds this single object to ICameraCaptureService, so every controller
 * interface it implements shares the same fields, flows and dispatcher lock.
 */
@ServiceRegister(serviceInterface = ICameraCaptureService::class)
class CameraCaptureServiceImpl : ICameraCaptureService,
    AsyncReleasable,
    CaptureLifecycle,
    CameraPreviewController,
    CaptureController,
    FramePipelineConfigurer,
    VideoSessionController,
    AsyncPlayerConfig,
    FrameObserverHost,
    CameraControl,
    VideoCaptureController {

    private companion object

    internal var audioCoordinator: AudioCoordinator? = null

    /**
     * Set from candidates by spec id after a successful selection, and null if that id has no
     * candidate.
     */
    @Volatile
    internal var cameraSource: CameraVideoSource? = null

    /**
     * A selection result is applied only if this still equals the generation captured when the
     * selection started.
     */
    @Volatile
    private var captureCommandGeneration: Long = 0L

    /**
     * Only the stop whose completion is identical to this field may publish stopped or error
     * state.
     */
    @Volatile
    internal var captureStopCompletion: CompletableFuture<Unit>? = null

    @Volatile
    private var fileAudioSink: FileAudioSink? = null

    /**
     * Holds the requested spec and its future; a handler clears it only when its own future is the
     * stored one, so a newer pending selection survives an older result.
     */
    private var pendingSelection: Pair<VideoSourceSpec, CompletableFuture<VideoSourceSelection>>? = null

    @Volatile
    private var previewMirrorEnabled: Boolean = false

    /**
     * Ensures onStartPreview is dispatched once: the first successful selection sets it, and later
     * selections skip the event while it stays true.
     */
    @Volatile
    internal var previewStarted: Boolean = false

    @Volatile
    private var processedOutputMirrorEnabled: Boolean = false

    @Volatile
    internal var selectedSpec: VideoSourceSpec? = null

    /**
     * Cleared by any successful selection that carried a target format.
     */
    private var standbySwitchFormatPending: Boolean = false

    @Volatile
    private var texturePipelineEnabled: Boolean = false

    @Volatile
    internal var videoSession: DefaultVideoSession? = null

    @Volatile
    private var yuvFrameObserver: YuvFrameObserver? = null

    /**
     * When true, a selection with a target format also copies its width, height and fps into
     * independentOutputConfig.
     */
    private val followCameraSwitchFormat: Boolean

    internal val _state: MutableStateFlow<CameraCaptureState>

    private val _videoParameters: MutableStateFlow<CameraVideoParameters>

    private val _captureFormat: MutableStateFlow<CameraCaptureFormat>

    private val callbackDispatcher: CallbackDispatcher

    internal val _audioState: MutableStateFlow<AudioState>

    @Volatile
    private var fileAudioEnabled: Boolean = false

    /**
     * Keyed by VideoSourceSpec.id, the key looked up when a selection succeeds.
     */
    internal val candidates: ConcurrentHashMap<String, CameraVideoSource>

    internal val _sourceState: MutableStateFlow<VideoSourceState>

    @Volatile
    private var config: CameraCaptureConfig

    @Volatile
    private var previewOutputEnabled: Boolean = false

    /**
     * Taken with getAndSet(null), so only one completion finishes a given switch operation.
     */
    private val pendingSwitchOperation: AtomicReference<CameraOperation?>

    /**
     * Taken with getAndSet(null) on success, so a reconfigure operation is completed at most once.
     */
    private val reconfigureOperation: AtomicReference<ReconfigureOperation?>

    /**
     * Replaced wholesale by onOutputConfigApplied; a selection only resizes it when it is already
     * non-null.
     */
    @Volatile
    private var independentOutputConfig: VideoOutputConfig? = null

    /**
     * Pairs an observer with the options it was registered with.
     */
    data class FrameObserverRegistration(
        val observer: FrameObserver,
        val options: FrameObserverOptions,
    )

    /**
     * Pairs a reconfigure operation with the phase it has reached.
     */
    data class ReconfigureOperation(
        val operation: CameraOperation,
        val phase: ReconfigureOperationPhase,
    )

    /**
     * Completion handler of a shared source selection; ignores results that belong to an
     * outdated session or capture command.
     */
    private fun onSharedSourceSelected(
        session: DefaultVideoSession,
        selectionFuture: CompletableFuture<VideoSourceSelection>?,
        generation: Long,
        spec: VideoSourceSpec,
        targetFormat: CameraCaptureFormat?,
        error: Throwable?,
    ) {
        try {
            synchronized(callbackDispatcher.lock) {
                // Identity comparison, so only the handler of the stored future clears the pending
                // selection.
                if (pendingSelection?.second === selectionFuture) {
                    pendingSelection = null
                }
                // This return still runs the finally block, so the dispatcher is flushed even for
                // stale results.
                if (videoSession !== session || captureCommandGeneration != generation) {
                    return
                }
                if (error == null) {
                    cameraSource = candidates[spec.id]
                    // Falls back to the configured facing when no candidate matched the spec id.
                    val frontCamera = cameraSource?.device?.isFrontFacing() ?: config.isFrontCamera
                    // Null target fields keep the old values; for example a config of 640x480 at
                    // 15 fps with target 1280x720 at 30 fps becomes 1280x720 at 30 fps.
                    config = config.copy(
                        width = targetFormat?.width ?: config.width,
                        height = targetFormat?.height ?: config.height,
                        fps = targetFormat?.fps ?: config.fps,
                        isFrontCamera = frontCamera,
                    )
                    if (followCameraSwitchFormat && targetFormat != null) {
                        independentOutputConfig = independentOutputConfig?.copy(
                            width = targetFormat.width,
                            height = targetFormat.height,
                            fps = targetFormat.fps,
                        )
                    }
                    if (targetFormat != null) {
                        standbySwitchFormatPending = false
                    }
                    _videoParameters.tryEmit(CameraVideoParameters.fromConfig(config))
                    _captureFormat.tryEmit(CameraCaptureFormat(config.width, config.height, config.fps))
                }
            }
        } finally {
            callbackDispatcher.flush()
        }
        /**
         * Preview setup and listener events run after the lock is released, using the config
         * written above.
         */
        if (error == null) {
            configurePreview(config, previewOutputEnabled, previewMirrorEnabled)
            notifyCameraParametersChanged()
            if (cameraSource != null) {
                dispatchCameraEvent { it.onCameraOpened() }
            }
            _state.value = CameraCaptureState.RUNNING
            if (!previewStarted) {
                previewStarted = true
                dispatchPreviewEvent { it.onStartPreview() }
            }
            dispatchCameraEvent { it.onSourceSwitched() }
            // The facing event is sent only if a switch operation was pending and a source was
            // found.
            val switchOperation = pendingSwitchOperation.getAndSet(null)
            if (switchOperation != null) {
                val source = cameraSource
                if (source != null) {
                    val front = source.device.isFrontFacing()
                    dispatchCameraEvent { it.onCameraFacingChanged(front) }
                }
                finishOperation(switchOperation, CameraOperationStatus.COMPLETED)
            }
            val reconfigure = reconfigureOperation.getAndSet(null)
            if (reconfigure != null) {
                finishOperation(reconfigure.operation, CameraOperationStatus.COMPLETED)
            }
        } else {
            // Reverts to the spec the session reports, keeping the current selection if the
            // session has none.
            selectedSpec = session.sourceState.value.spec ?: selectedSpec
            // Prefers the cause's message, then the error's own message, then the fixed text.
            val message = error.cause?.message ?: error.message ?: "\u8f93\u5165\u6e90\u5207\u6362\u5931\u8d25"
            val cameraError = CameraError(CameraErrorReason.UNKNOWN, message, true)
            failPendingOperations(cameraError)
            dispatchCameraEvent { it.onCameraError(cameraError) }
        }
    }

    /**
     * Builds log text from the current session, reconfigure and pending-selection state.
     */
    private fun describeSourceRequest(spec: VideoSourceSpec): String {
        val id = spec.id
        val hasSession = videoSession != null
        val reconfiguring = reconfigureOperation.get() != null
        val pendingId = pendingSelection?.first?.id ?: "\u65e0"
        return "\u8bf7\u6c42\u5207\u6e90 spec=$id session=$hasSession reconfigure=$reconfiguring pending=$pendingId"
    }

    private fun describeCaptureFormat(format: CameraCaptureFormat): String =
        "\u8bbe\u7f6e\u91c7\u96c6\u683c\u5f0f format=$format"

    /**
     * Copies the coordinator's current state into fileAudioEnabled and the published audio flow.
     */
    private fun onFileAudioStateApplied(coordinator: AudioCoordinator) {
        try {
            synchronized(callbackDispatcher.lock) {
                // Ignore results from a coordinator that has been replaced in the meantime.
                if (audioCoordinator === coordinator) {
                    fileAudioEnabled = coordinator.state.value.fileAudioEnabled
                    _audioState.value = coordinator.state.value
                }
            }
        } finally {
            callbackDispatcher.flush()
        }
    }

    /**
     * Stores the applied sink under the lock, then flushes queued callbacks.
     */
    private fun onFileAudioSinkApplied(sink: FileAudioSink?) {
        try {
            synchronized(callbackDispatcher.lock) {
                fileAudioSink = sink
            }
        } finally {
            callbackDispatcher.flush()
        }
    }

    private fun describeLocalVideoCanvas(canvasConfig: CameraCaptureConfig): String {
        val width = canvasConfig.width
        val height = canvasConfig.height
        val fps = canvasConfig.fps
        val front = canvasConfig.isFrontCamera
        val texturePipeline = texturePipelineEnabled
        val hasYuvObserver = yuvFrameObserver != null
        return "\u7ed1\u5b9a\u672c\u5730\u89c6\u9891\u753b\u5e03 size=${width}x$height fps=$fps" +
            " front=$front texturePipeline=$texturePipeline yuvObserver=$hasYuvObserver debugYuv=false"
    }

    private fun describePreviewOutput(enabled: Boolean): String =
        "\u8bbe\u7f6e\u9884\u89c8\u8f93\u51fa enabled=$enabled"

    /**
     * Reads outputConfig() before submitting, so the task applies the config as it was at call
     * time.
     */
    private fun applyCurrentOutputConfig(session: DefaultVideoSession): CompletableFuture<Unit> {
        val currentConfig = outputConfig()
        return session.submit { session.applyOutputConfig(currentConfig) }
    }

    private fun describeCaptureOrientation(orientation: CameraCaptureOrientation): String =
        "\u8bbe\u7f6e\u91c7\u96c6\u65b9\u5411 orientation=$orientation"

    private fun describeRejectedCaptureParameters(width: Int, height: Int, fps: Int, bitrate: Int): String =
        "\u62d2\u7edd\u975e\u6cd5\u91c7\u96c6\u53c2\u6570 size=${width}x$height fps=$fps bitrate=$bitrate"

    private fun describeCaptureParameters(width: Int, height: Int, fps: Int, bitrate: Int): String =
        "\u8bbe\u7f6e\u91c7\u96c6\u53c2\u6570 size=${width}x$height fps=$fps bitrate=$bitrate"

    private fun applyOutputConfig(session: DefaultVideoSession, outputConfig: VideoOutputConfig): CompletableFuture<Unit> =
        session.submit { session.applyOutputConfig(outputConfig) }

    /**
     * Records the applied config and its mirror flag together under the lock.
     */
    private fun onOutputConfigApplied(outputConfig: VideoOutputConfig) {
        try {
            synchronized(callbackDispatcher.lock) {
                independentOutputConfig = outputConfig
                processedOutputMirrorEnabled = outputConfig.mirrorEnabled
            }
        } finally {
            callbackDispatcher.flush()
        }
    }

    private fun startOperation(operation: CameraOperation) {
        dispatchOperationEvent(operation, CameraOperationStatus.STARTED)
    }

    /**
     * Publishes stopped or error state for the latest stop only, but always completes the given
     * future.
     */
    private fun onCaptureStopped(
        session: DefaultVideoSession?,
        completion: CompletableFuture<Unit>,
        error: Throwable?,
    ) {
        // Only the latest stop request of the current session updates the published state.
        if (videoSession === session && captureStopCompletion === completion) {
            // With no session, a STOPPED source state is used as the base.
            val current = session?.sourceState?.value ?: VideoSourceState(VideoSessionState.STOPPED)
            _sourceState.value = if (error != null) {
                current.copy(state = VideoSessionState.ERROR, errorMessage = error.message, isError = true)
            } else {
                current
            }
            _state.value = if (error == null) CameraCaptureState.STOPPED else CameraCaptureState.ERROR
            // A failure while updating the preview is swallowed, so the completion below is still
            // reached.
            runCatching {
                updatePreviewStopped()
            }
        }
        if (error == null) {
            completion.complete(Unit)
        } else {
            completion.completeExceptionally(error)
        }
    }

    /**
     * Throws the first release failure, with the remaining distinct failures attached as suppressed.
     */
    private fun throwReleaseFailures(errors: List<Throwable>) {
        // Strips nested CompletionException wrappers until a non-wrapper or a wrapper with no
        // cause remains.
        fun unwrap(error: Throwable): Throwable {
            if (error is CompletionException && error.cause != null) {
                return unwrap(error.cause!!)
            }
            return error
        }

        val unwrapped = errors.map { unwrap(it) }
        // An empty list returns without throwing.
        val first = unwrapped.firstOrNull() ?: return
        // Identity filter: for errors [CompletionException(A), A, B] the unwrapped list is [A, A,
        // B]; A is thrown with only B suppressed.
        unwrapped.drop(1)
            .filter { it !== first }
            .forEach { first.addSuppressed(it) }
        throw first
    }

    /**
     * Exhaustive when, so a new status value fails to compile until it is mapped; the two
     * high-speed and unsupported statuses share one code.
     */
    private fun VideoFormatSupport.toCameraApiResult(): Int =
        when (status) {
            CameraVideoFormatSupportStatus.SUPPORTED -> 0
            CameraVideoFormatSupportStatus.INVALID_ARGUMENT -> -4
            CameraVideoFormatSupportStatus.CAMERA_UNAVAILABLE -> -2
            CameraVideoFormatSupportStatus.REQUIRES_CONSTRAINED_HIGH_SPEED,
            CameraVideoFormatSupportStatus.UNSUPPORTED -> -3
        }
}
