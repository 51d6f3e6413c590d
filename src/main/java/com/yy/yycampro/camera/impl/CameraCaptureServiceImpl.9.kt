/*
 * Owns one video session plus its preview binding and camera sources, and changes that shared
 * state only while holding the callback dispatcher's lock, draining queued callbacks after each
 * locked section. Initialization either creates a session or reconfigures the existing one.
 * Release moves the live resources into a RetiringResources record, bumps the generation counters,
 * resets every observable state, and then tears down preview, session and standby camera
 * asynchronously. Initialization is refused until a previous release confirms its cleanup. Pause
 * and resume stop and restart the repeating capture request under the session's state lock and
 * report integer result codes.
 */
package com.yy.yycampro.camera.impl

import android.content.Context
import android.hardware.camera2.CameraAccessException
import com.yy.yycampro.camera.api.CameraCaptureState
import com.yy.yycampro.camera.api.CameraYuvOutputMode
import com.yy.yycampro.camera.api.ICameraCaptureService
import com.yy.yycampro.camera.impl.capture.CameraPreviewView
import com.yy.yycampro.camera.impl.capture.CameraPreviewBinder
import com.yy.yycampro.camera.impl.capture.Camera2VideoSource
import com.yy.yycampro.camera.impl.capture.GenerationCaptureCallback
import com.yy.yycampro.camera.log.CameraLog
import com.yy.yycampro.video.api.VideoFailureReason
import com.yy.yycampro.video.api.VideoSessionException
import com.yy.yycampro.video.api.VideoSessionState
import com.yy.yycampro.video.pipeline.VideoGlPipeline
import com.yy.yycampro.video.pipeline.DefaultVideoSession

import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow

import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import unnamed.CameraAsyncSnapshot
import unnamed.CameraControlState
import unnamed.CameraEventHandler
import unnamed.CameraVideoCommandQueue
import unnamed.Camera2ControlRequestSnapshot
import unnamed.FrameObserverKey
import unnamed.FrameObserverOptions
import unnamed.PreviewListener
import unnamed.TrackScheduler
import unnamed.TrampolineExecutor
import unnamed.VideoAudioSnapshot
import unnamed.VideoSessionConfig
import unnamed.VideoSessionDetail
import unnamed.VideoSessionInfo
import unnamed.VideoSourceSelection
import unnamed.AsyncSnapshotObserver
import unnamed.AsyncSnapshotOptions
import unnamed.AsyncReleasable
import unnamed.CaptureLifecycle
import unnamed.CameraPreviewController
import unnamed.CaptureController
import unnamed.FramePipelineConfigurer
import unnamed.VideoSessionController
import unnamed.AsyncPlayerConfig
import unnamed.FrameObserverHost
import unnamed.CameraControl
import unnamed.VideoCaptureController

/** [ICameraCaptureService] implementation. */
@ServiceRegister(serviceInterface = ICameraCaptureService::class)
class CameraCaptureServiceImpl
    : ICameraCaptureService, CameraPreviewController, AsyncReleasable, CaptureLifecycle,
    VideoSessionController, AsyncPlayerConfig, FrameObserverHost, CameraControl, VideoCaptureController, CaptureController,
    FramePipelineConfigurer {

    internal val component: String
    private var boundContext: Context? = null
    private var boundPreviewView: CameraPreviewView? = null
    @Volatile private var previewTargetSession: AtomicReference<DefaultVideoSession>? = null
    @Volatile private var glPipeline: VideoGlPipeline? = null
    @Volatile internal var selectedSpec: VideoSessionDetail? = null
    @Volatile internal var videoSession: DefaultVideoSession? = null
    // Set to the same future as releaseCompletion whenever a new release starts; being lateinit,
    // reading it before the first release throws.
    private lateinit var cleanupBarrier: CompletableFuture<Unit>
    // Non-null from the moment a release takes the live resources until their cleanup succeeds;
    // while set, initializeVideoSession returns -5 and the async variant fails with BUSY.
    private var retiringResources: RetiringResources? = null
    // Future of the latest release; releaseAsync shares it unless it completed exceptionally, in
    // which case a new attempt replaces it.
    private var releaseCompletion: CompletableFuture<Unit>? = null
    private val commandQueue: CameraVideoCommandQueue
    private val callbackDispatcher: TrampolineExecutor
    // Non-null while a source selection is pending, which isCameraSwitching reports as switching;
    // release drops it.
    private var pendingSelection: Pair<VideoSessionDetail, CompletableFuture<VideoSourceSelection>>? = null
    // Incremented, together with captureCommandGeneration, each time a release first takes the
    // live resources.
    @Volatile internal var sourceGeneration = 0L
    @Volatile private var captureCommandGeneration = 0L
    private var videoStateJob: Job? = null
    private var audioStateJob: Job? = null
    private var standbySwitchFormatPending = false
    @Volatile private var previewMirrorEnabled = false
    @Volatile private var processedOutputMirrorEnabled = false
    // Copied from the audio coordinator's requested state during release, so the reset audio
    // snapshot keeps the caller's request.
    @Volatile private var fileAudioEnabled = false
    internal var audioCoordinator: TrackScheduler? = null
    internal val _state: MutableStateFlow<CameraCaptureState>
    @Volatile private var asyncSnapshotObserver: AsyncSnapshotObserver? = null
    @Volatile internal var cameraSource: Camera2VideoSource? = null
    @Volatile internal var captureStopCompletion: CompletableFuture<Unit>? = null
    private var previewBindingInstance: CameraPreviewBinder? = null
    @Volatile private var retiredCameraControls: Pair<String, Camera2ControlRequestSnapshot>? = null
    @Volatile private var standbyCamera: Camera2VideoSource? = null

    companion object

    // Holds what one release must tear down. The released flag picks the teardown order in
    // releaseAsync: true releases the session before the preview, while false releases the preview
    // first and ignores its failure.
    class RetiringResources {
        var session: DefaultVideoSession? = null
        var previewBinding: CameraPreviewBinder? = null
        var cameraSource: Camera2VideoSource? = null
        var released = false
    }

    internal val _controlState: MutableStateFlow<CameraControlState>
    internal val _audioState: MutableStateFlow<VideoAudioSnapshot>
    // Per-thread id of the source currently being processed; when set, isFrontCamera asks that
    // candidate instead of the session.
    private val processingSourceId: ThreadLocal<String>
    // Camera sources keyed by id; release clears the whole map.
    internal val candidates: ConcurrentHashMap<String, Camera2VideoSource>
    internal val _sourceState: MutableStateFlow<VideoSessionInfo>
    @Volatile private var yuvOutputMode: CameraYuvOutputMode
    @Volatile private var asyncSnapshotOptions: AsyncSnapshotOptions
    private val asyncSnapshotChannel: CameraAsyncSnapshot
    @Volatile private var previewOutputEnabled = false
    // Copy-on-write lists, so registrations can change while another thread iterates a snapshot of
    // them.
    private val frameObservers: CopyOnWriteArrayList<FrameObserverRegistration>
    private val previewListeners: CopyOnWriteArrayList<PreviewListener>
    private val cameraEventHandlers: CopyOnWriteArrayList<CameraEventHandler>
    // While non-null, isCameraSwitching reports true; release cancels it through
    // cancelPendingOperations.
    private val pendingSwitchOperation: AtomicReference<PendingOperation?>
    // While non-null, pauseCapture refuses with -1.
    private val reconfigureOperation: AtomicReference<ReconfigureOperation?>

    data class FrameObserverRegistration(
        val observer: FrameObserverKey,
        val options: FrameObserverOptions)

    data class ReconfigureOperation(val operation: PendingOperation, val phase: ReconfigureOperationPhase)

    override fun getYuvOutputMode(): CameraYuvOutputMode = yuvOutputMode

    // Returns 0 after ensuring a session built from the normalized config on the application
    // context. Returns -5 when an earlier release is still retiring resources.
    override fun initializeVideoSession(context: Context, config: VideoSessionConfig): Int {
        try {
            synchronized(callbackDispatcher.lock) {
                if (retiringResources == null) {
                    val appContext = context.applicationContext
                    ensureVideoSession(appContext, normalizeConfig(config))
                    return 0
                }
            }
        } finally {
            // Runs in finally, after the lock is released, so callbacks queued inside the locked
            // block still run even when an exception escapes.
            callbackDispatcher.drain()
        }
        return -5
    }

    // Unlike the synchronous variant, this one reconfigures an existing session through
    // updateCaptureConfig instead of ignoring it; configurationResult turns the integer code into
    // the returned future.
    override fun initializeVideoSessionAsync(context: Context,
                                             config: VideoSessionConfig): CompletableFuture<Unit> {
        val future = try {
            synchronized(callbackDispatcher.lock) {
                if (retiringResources != null) {
                    CompletableFuture<Unit>().apply {
                        completeExceptionally(VideoSessionException(
                            VideoFailureReason.BUSY, "旧相机资源尚未确认退出，请重试 releaseAsync"))
                    }
                } else {
                    val normalizedConfig = normalizeConfig(config)
                    // For example, the first call creates the session and yields 0; any later call
                    // gets whatever code updateCaptureConfig returns.
                    val result = if (videoSession == null) {
                        ensureVideoSession(context.applicationContext, normalizedConfig); 0
                    } else updateCaptureConfig(normalizedConfig)
                    configurationResult(result)
                }
            }
        } finally {
            callbackDispatcher.drain()
        }
        return future
    }

    fun isCameraFaceAutoFocusEnabled(): Boolean {
        val session = getSession()
        // Reads the live control state from the session's control manager; returns false when no
        // session exists.
        return session != null && session.controlManager.controlState.get().faceAutoFocusEnabled
    }

    fun isCameraFaceAutoFocusSupported(): Boolean =
        getControlCapabilities().faceAutoFocusSupported

    override fun isCameraFocusAndExposureLocked(): Boolean {
        val laneControl = getSession()?.controlManager?.controlState ?: return false
        return laneControl.get().focusLocked && laneControl.get().exposureLocked
    }

    override fun isCameraOpen(): Boolean {
        val session = getSession()
        // Open means the session's camera state currently holds a device.
        return session != null && session.cameraState().device != null
    }

    override fun isCameraSwitching(): Boolean {
        val selecting = try {
            synchronized(callbackDispatcher.lock) {
                pendingSelection != null
            }
        } finally {
            callbackDispatcher.drain()
        }
        // Switching is reported if any one of three signals is set: a pending selection, a queued
        // switch operation, or a source state of SWITCHING.
        return selecting || pendingSwitchOperation.get() != null || _sourceState.value.sessionState == VideoSessionState.SWITCHING
    }

    override fun isCameraTorchOpen(): Boolean {
        val session = getSession()
        return session != null && session.controlManager.controlState.get().torchOn
    }

    override fun isCameraTorchSupported(): Boolean =
        getControlCapabilities().torchSupported

    override fun isCameraZoomSupported(): Boolean = getControlCapabilities().zoomSupported

    // When a thread-local source id is set, the answer comes only from that candidate: for an id
    // missing from candidates the result is false and the session is not consulted. The session
    // decides only when no id is set.
    override fun isFrontCamera(): Boolean = processingSourceId.get()?.let {
        candidates[it]?.engine?.isFrontFacing() ?: false
    } ?: getSession()?.isFrontFacing() ?: false

    fun isMirrorEnabled(): Boolean {
        return processedOutputMirrorEnabled
    }

    fun isPreviewMirrorEnabled(): Boolean = previewMirrorEnabled

    fun isPreviewOutputEnabled(): Boolean = previewOutputEnabled

    fun isProcessedOutputMirrorEnabled(): Boolean = processedOutputMirrorEnabled

    // Returns -1 while starting, during a reconfigure, or on a camera exception; -2 without a
    // session or capture session; 0 once paused or if already paused.
    fun pauseCapture(): Int {
        if (getState().value == CameraCaptureState.STARTING || reconfigureOperation.get() != null) return -1
        val session = getSession()
        var result = -2
        if (session != null) {
            synchronized(session.stateLock) {
                val captureSession = session.captureSessionHolder.session
                if (captureSession != null) {
                    result = if (session.capturePaused) {
                        0
                    } else {
                        try {
                            // The repeating request is stopped first, so capturePaused and the
                            // PAUSED state are recorded only if stopping succeeds.
                            captureSession.stopRepeating()
                            session.capturePaused = true
                            session.captureSessionHolder.onRepeatingStopped(captureSession)
                            session.setState(CameraCaptureState.PAUSED)
                            0
                        } catch (e: CameraAccessException) {
                            session.logger.error("pauseCapture CameraAccessException " + e.message, e)
                            -1
                        } catch (e: IllegalStateException) {
                            session.logger.error("pauseCapture IllegalStateException " + e.message, e)
                            -1
                        }
                    }
                }
            }
        }
        KLog.i(CameraLog.Category.API.tag, CameraLog.d(component, "pauseCapture result=$result"))
        return result
    }

    // Fire-and-forget: the returned release future is discarded.
    override fun release() {
        releaseAsync()
    }

    // Only the first call takes the live resources and resets state; a call after a failed cleanup
    // reuses the same record. The returned future completes once both the session/preview chain
    // and the standby camera release finish, and fails with the first error.
    override fun releaseAsync(): CompletableFuture<Unit> {
        var ownedCompletion: CompletableFuture<Unit>? = null
        var resources: RetiringResources? = null
        try {
            synchronized(callbackDispatcher.lock) {
                // A release that is running or has succeeded is shared; a failed one is retried.
                releaseCompletion?.takeUnless { it.isCompletedExceptionally }?.let {
                    // thenApply hands each caller a dependent future, so no caller can complete
                    // the shared one.
                    return it.thenApply { Unit }
                }
                // The new completion is registered before teardown begins, so concurrent callers
                // share it instead of starting another release.
                ownedCompletion = CompletableFuture<Unit>().also {
                    releaseCompletion = it
                    cleanupBarrier = it }
                // A non-null record here means an earlier release took the resources but its
                // cleanup failed; the state reset below is then skipped.
                var retiring = retiringResources
                if (retiring == null) {
                    val session = videoSession
                    val previewBinding = previewBindingInstance
                    val source = standbyCamera
                    retiring = RetiringResources().apply {
                        this.session = session
                        this.previewBinding = previewBinding
                        cameraSource = source
                    }.also { retiringResources = it }
                    // Pending operations are cancelled and the counters and command queue
                    // invalidated before the references are dropped.
                    cancelPendingOperations()
                    sourceGeneration++
                    captureCommandGeneration++
                    commandQueue.invalidate()
                    pendingSelection = null
                    previewBindingInstance = null
                    previewTargetSession = null
                    videoSession = null
                    glPipeline = null
                    videoStateJob?.cancel()
                    videoStateJob = null
                    audioStateJob?.cancel()
                    audioStateJob = null
                    // Carries the user's audio request past the coordinator's removal into the
                    // fresh audio snapshot.
                    audioCoordinator?.let { fileAudioEnabled = it.state.value.requestedEnabled }
                    audioCoordinator = null
                    retiredCameraControls = null
                    _audioState.value = VideoAudioSnapshot(requestedEnabled = fileAudioEnabled)
                    captureStopCompletion = null
                    standbyCamera = null
                    cameraSource = null
                    candidates.clear()
                    selectedSpec = null
                    standbySwitchFormatPending = false
                    boundContext = null
                    boundPreviewView = null
                    _controlState.tryEmit(CameraControlState())
                    asyncSnapshotObserver = null
                    asyncSnapshotOptions = AsyncSnapshotOptions()
                    val snapshotChannel = asyncSnapshotChannel
                    // The snapshot channel is reset under its own lock, and its generation is
                    // bumped along with clearing the observer, pending request and handler thread.
                    synchronized(snapshotChannel.lock) {
                        snapshotChannel.observerRef.set(null)
                        snapshotChannel.pendingRequest.set(null)
                        snapshotChannel.generation++
                        snapshotChannel.handler = null
                        snapshotChannel.handlerThread?.quitSafely()
                        snapshotChannel.handlerThread = null
                        snapshotChannel.capturing.set(false)
                    }
                    // A failure while publishing preview-stopped does not abort the release.
                    runCatching { updatePreviewStopped() }
                    _state.tryEmit(CameraCaptureState.STOPPED)
                }
                resources = retiring
                // Published on every call, including retries, so observers see that cleanup is
                // still pending.
                _sourceState.value = VideoSessionInfo(
                    sessionState = VideoSessionState.STOPPING, cleanupPending = true)
            }
        } finally {
            callbackDispatcher.drain()
        }
        // Both were assigned inside the lock on every path that reaches here, since the
        // shared-release case returned early.
        val activeResources = resources!!
        val completion = ownedCompletion!!
        val cleanup = if (activeResources.released) {
            releaseSession(activeResources).thenCompose {
                releasePreview(activeResources)
            }
        } else {
            releasePreview(activeResources).handle { _, _ -> Unit }.thenCompose {
                releaseSession(activeResources)
            }
        }
        // The standby camera is released in parallel with the preview/session chain.
        val cameraCleanup = listOf(cleanup, releaseCall {
            activeResources.cameraSource?.release() ?: CompletableFuture.completedFuture(Unit)
        }).map { operation -> operation.handle { _, error -> error } }
        CompletableFuture.allOf(*cameraCleanup.toTypedArray()).whenComplete { _, _ ->
            val failure = cameraCleanup.firstNotNullOfOrNull { it.join() }
            try {
                synchronized(callbackDispatcher.lock) {
                    // Cleared only on success and only if it is still the same record; after a
                    // failure the next releaseAsync retries with this record.
                    if (failure == null && retiringResources === activeResources) {
                        retiringResources = null
                    }
                }
            } finally {
                callbackDispatcher.drain()
            }
            if (failure == null) completion.complete(Unit) else completion.completeExceptionally(failure)
        }
        // A dependent future is returned rather than the stored completion itself.
        return completion.thenApply { }
    }

    override fun removeCameraEventHandler(handler: CameraEventHandler) {
        cameraEventHandlers.remove(handler)
    }

    // Matching is by identity, so every registration of this observer is removed whatever its
    // options; the matches are collected first and then removed in one call.
    override fun removeFrameObserver(observer: FrameObserverKey) {
        frameObservers.removeAll(frameObservers.filterTo(mutableListOf()) {
            it.observer === observer })
        CameraLog.e(CameraLog.Category.FRAME, component) { "frame_observer_removed $observer" }
    }

    fun removePreviewListener(listener: PreviewListener) {
        previewListeners.remove(listener)
    }

    // Returns -2 when the session, capture session, request builder or camera handler is missing;
    // 0 when already running; -1 if restarting throws; 0 after the request is re-issued.
    fun resumeCapture(): Int {
        val session = getSession()
        var result = -2
        if (session != null) {
            synchronized(session.stateLock) {
                val captureSession = session.captureSessionHolder.session
                if (captureSession != null) {
                    val requestBuilder = session.requestBuilder
                    if (requestBuilder != null) {
                        val handler = session.cameraThread.handler()
                        if (handler != null) {
                            // Restarts even when not paused if the session state is anything but
                            // RUNNING.
                            if (session.capturePaused || session.state.value != CameraCaptureState.RUNNING) {
                                // Preset so either exception path leaves -1.
                                result = -1
                                try {
                                    // The paused flag is cleared before setRepeatingRequest; if
                                    // that call throws, the flag stays false and the state becomes
                                    // ERROR.
                                    session.capturePaused = false
                                    session.captureSessionHolder.onRepeatingResumed()
                                    // Restart frame-rate statistics for the resumed stream.
                                    val frameCounter = session.frameRateCounter
                                    synchronized(frameCounter) {
                                        frameCounter.windowStart = 0L
                                        frameCounter.frameCount = 0L
                                        frameCounter.fps = 0.0f
                                    }
                                    val statistics = session.statistics
                                    val inputCounter = statistics.inputFpsCounter
                                    synchronized(inputCounter) {
                                        inputCounter.windowStart = 0L
                                        inputCounter.frameCount = 0L
                                        inputCounter.fps = 0.0f
                                    }
                                    val outputCounter = statistics.outputFpsCounter
                                    synchronized(outputCounter) {
                                        outputCounter.windowStart = 0L
                                        outputCounter.frameCount = 0L
                                        outputCounter.fps = 0.0f
                                    }
                                    session.setState(CameraCaptureState.STARTING)
                                    val request = requestBuilder.build()
                                    // The holder generation read now is passed to the capture
                                    // callback, tying its callbacks to this request.
                                    val generation = session.captureSessionHolder.generation
                                    captureSession.setRepeatingRequest(request, GenerationCaptureCallback(session, generation), handler)
                                    result = 0
                                } catch (e: CameraAccessException) {
                                    session.logger.error("resumeCapture CameraAccessException " + e.message, e)
                                    session.setState(CameraCaptureState.ERROR)
                                } catch (e: IllegalStateException) {
                                    session.logger.error("resumeCapture IllegalStateException " + e.message, e)
                                    session.setState(CameraCaptureState.ERROR)
                                }
                            } else {
                                result = 0
                            }
                        }
                    }
                }
            }
        }
        // The service-level state becomes RUNNING only when the source state is RUNNING as well;
        // otherwise it keeps its current value.
        if (result == 0 && _sourceState.value.sessionState == VideoSessionState.RUNNING) {
            _state.value = CameraCaptureState.RUNNING
        }
        KLog.i(CameraLog.Category.API.tag, CameraLog.d(component, "resumeCapture result=$result"))
        return result
    }
}
