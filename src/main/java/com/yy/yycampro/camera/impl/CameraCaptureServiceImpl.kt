/*
 * Holds the camera capture service state: the active camera source, the video session, the preview
 * binding, the frame processor, and the observer and listener lists. Most of it lives in volatile
 * fields or atomic and concurrent containers, because several threads read it. Work on the session
 * goes through the command queue, and callbacks run on an executor that finds the source by id in
 * the candidates map. When a frame processor is installed, it is wrapped so that the processing
 * thread records which source id it is working on in a thread-local. Each install that finishes on
 * a session that is still current advances a revision counter.
 *
 * Implements a camera capture service that drives a shared video session, reports long-running
 * camera operations to view callbacks, and configures preview and frame-processing pipelines.
 * Session commands go through a command queue, and callbacks to listeners go through a trampoline
 * dispatcher that is drained after the queue or dispatcher lock is released, so external code
 * never runs under those locks. Switch and reconfigure operations sit in atomic slots, and
 * whichever path clears a slot first is the only one that finishes that operation. Generation and
 * revision counters let late completions tell whether the session, source or processor setup has
 * changed since they started.
 *
 * Lazily builds a video session, GL pipeline, standby camera and preview binder, then routes the
 * pipeline's raw and processed frames to registered observers. ensureVideoSession and
 * getPreviewBinding both run under the callback dispatcher's lock and refuse to run while retiring
 * resources exist. Both drain queued callbacks in a finally block, so events fire after the lock
 * is released. Each session gets a new generation number that its source and observer closures
 * capture, so frames from a replaced session are dropped. Switch and reconfigure operations sit in
 * atomic slots and are cleared with getAndSet or compare-and-set, so each is reported at most
 * once.
 *
 * Holds a camera capture service that negotiates formats when switching to a Camera2 source,
 * builds camera sources that carry control settings across rebuilds, normalizes capture configs,
 * and fans frames out to observers with failure and slowness logging. The methods share mutable
 * state: `config`, `cameraSource`, `sourceGeneration`, `retiredCameraControls`, `pendingSelection`
 * and the pipeline and mirror flags. `config` is lateinit and `boundContext` is nullable, so both
 * must be set before `newCameraSource`, `outputConfig` or `negotiateSwitchFormat` run. Output
 * changes are gated on `outputConfigurationIdle`, and callers are refused through
 * `outputRequiresStop`.
 *
 * Selects the video source that feeds a shared DefaultVideoSession and keeps the capture
 * configuration in step with what the camera actually negotiated. A selection is checked and
 * recorded under the callback dispatcher's lock, then queued as work on the shared session, which
 * may negotiate a Camera2 switch format, builds the input and output frame formats and hands them
 * to the session's control thread. When that future completes, the lock is taken again to clear
 * the pending entry, publish an error state or fold the negotiated size and rate back into the
 * config. A command generation counter and the stop-completion future keep late completions from
 * overwriting newer commands or a stop in progress.
 *
 * Runs camera capture on a shared video session. It holds the active camera source, the capture
 * config, the preview flags and the output config in volatile fields, and publishes state through
 * MutableStateFlows. Completion handlers for asynchronous work (source selection, file audio,
 * output config, capture stop) change the shared fields under callbackDispatcher.lock and always
 * flush the dispatcher in a finally block, so queued callbacks run after the lock is released.
 * Stale results are dropped by comparing the identity of the session, future or coordinator and
 * the captureCommandGeneration counter. A successful selection emits new parameters, fires
 * listener events and completes any pending switch or reconfigure operation; a failed one fails
 * those operations with a CameraError.
 *
 * Implements the camera capture service: it holds one capture configuration, pushes format and
 * frame-processor changes to the active video session, binds the preview view, feeds asynchronous
 * snapshot requests from pipeline frames, and answers exposure and white-balance queries from the
 * current session's controls. Mutating entry points take callbackDispatcher.lock and call
 * flushCallbacks in a finally block, so callbacks queued while the lock was held run after it is
 * released, even on early returns. Asynchronous work records the session, a generation or a
 * revision when it starts and checks them on completion, so a stale result never overwrites newer
 * state. Query methods read the session from getSession and fall back to fixed defaults when it
 * returns null.
 *
 * Exposes camera capture state, camera controls, supported formats and diagnostics through a
 * single service object that implements many interfaces. Most read-only properties ask
 * getSession() for the current session and return fixed defaults when there is none. Observable
 * state lives in private MutableStateFlows that are published as read-only StateFlows. Volatile
 * fields hold the GL pipeline, the frame processor and the latest frames, and debugInfo and
 * performanceInfo read them from other threads. Calling getPreviewView records a context, which
 * cameraLenses needs, and the lateinit config must be assigned before any property that reads it.
 *
 * Owns one video session plus its preview binding and camera sources, and changes that shared
 * state only while holding the callback dispatcher's lock, draining queued callbacks after each
 * locked section. Initialization either creates a session or reconfigures the existing one.
 * Release moves the live resources into a RetiringResources record, bumps the generation counters,
 * resets every observable state, and then tears down preview, session and standby camera
 * asynchronously. Initialization is refused until a previous release confirms its cleanup. Pause
 * and resume stop and restart the repeating capture request under the session's state lock and
 * report integer result codes.
 *
 * Chooses which camera feeds the video session and sets manual camera controls by turning
 * normalized values into Camera2 capture request keys. When the session is active, a camera switch
 * becomes a tracked switch operation handed to selectSharedSource. When the session is idle or
 * stopped, the standby camera source is simply replaced. Selection and snapshot changes run under
 * callbackDispatcher.lock, and executePending runs in a finally block after that lock is released,
 * so queued callbacks never run while the lock is held. Control setters go through
 * getSession().controls and return integer codes: 0 for success, -1 busy, -2 no session or device,
 * -3 unsupported, -4 argument out of range, -5 stopping or not running.
 *
 * Implements the camera capture service behind many narrow interfaces: it forwards camera tuning
 * calls to the current session's controls and keeps capture, preview, audio and frame-processing
 * settings in fields that later preview and session setup read. Camera control calls return
 * integer status codes, which the session controls produce or which checks here produce first, and
 * they clear cached colour data after a colour change succeeds. Configuration calls change shared
 * fields while holding the callback dispatcher's lock. They then drain that dispatcher in a
 * finally block, so queued callbacks run after the lock is released, including on early return or
 * exception. Async variants hand back futures from preview configuration, the audio coordinator or
 * an already completed result.
 *
 * Runs camera capture through a shared video session and a Camera2 source, driven by a capture
 * configuration that each setter copies and replaces. Most mutating entry points work in three
 * steps: they take the callback dispatcher's lock, change fields and queue work on the session,
 * then drain the dispatcher in a finally block after the lock is released. Starting capture
 * creates the session if needed, applies the format for Camera2 sources and selects the shared
 * source. Stopping bumps the command generation and drops pending operations and selections. It
 * then closes the session and any standby camera, and merges both results into one completion
 * future.
 */
package com.yy.yycampro.camera.impl

import android.content.Context
import com.yy.yycampro.camera.api.CameraCaptureState
import com.yy.yycampro.camera.api.CameraPreviewScaleMode
import com.yy.yycampro.camera.api.CameraYuvOutputMode
import com.yy.yycampro.camera.api.ICameraCaptureService
import com.yy.yycampro.camera.impl.capture.Camera2VideoSource
import com.yy.yycampro.camera.impl.capture.CameraPreviewBinder
import com.yy.yycampro.camera.impl.capture.CameraPreviewView
import com.yy.yycampro.video.pipeline.DefaultVideoSession
import com.yy.yycampro.video.pipeline.VideoGlPipeline
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import tv.athena.annotation.ServiceRegister
import unnamed.AsyncSnapshotOptions
import unnamed.Camera2ControlRequestSnapshot
import unnamed.CameraCaptureConfig
import unnamed.CameraCaptureFormat
import unnamed.CameraControlProvider
import unnamed.CameraControlState
import unnamed.CameraEventHandler
import unnamed.CameraVideoCommandQueue
import unnamed.CameraVideoParameters
import unnamed.ExternalSourceHost
import unnamed.FileAudioControl
import unnamed.FrameObserver
import unnamed.FrameObserverOptions
import unnamed.FrameProcessor
import unnamed.FrameProcessorHost
import unnamed.FrameRateCounter
import unnamed.IndependentOutputConfig
import unnamed.PreviewListener
import unnamed.Resolver
import unnamed.TrackScheduler
import unnamed.TrampolineExecutor
import unnamed.VideoAudioSnapshot
import unnamed.VideoSessionSnapshot
import unnamed.VideoSource
import unnamed.VideoSourceControl
import unnamed.VideoSourceSelection
import unnamed.VideoTextureFrame
import unnamed.YuvFrameObserver
import unnamed.YuvFrameProvider
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import com.yy.yycampro.camera.api.CameraErrorReason
import com.yy.yycampro.camera.api.CameraOperationStatus
import com.yy.yycampro.camera.api.CameraOperationType
import com.yy.yycampro.camera.log.CameraLog
import com.yy.yycampro.video.api.VideoFailureReason
import com.yy.yycampro.video.api.VideoOutputKind
import com.yy.yycampro.video.api.VideoSessionException
import com.yy.yycampro.video.api.VideoSessionState
import unnamed.AsyncReleasable
import unnamed.CameraControl
import unnamed.CameraError
import unnamed.CameraOperationEvent
import unnamed.CameraPreviewController
import unnamed.CaptureController
import unnamed.CaptureLifecycle
import unnamed.CommonHelpers
import unnamed.CameraCallback
import unnamed.FrameObserverHost
import unnamed.FramePipelineConfigurer
import unnamed.CameraFrameProcessor
import unnamed.VideoCaptureController
import unnamed.VideoSessionController
import unnamed.ViewCallbacks
import unnamed.VideoEffectRenderWrapper
import java.util.concurrent.CancellationException
import android.os.SystemClock
import android.util.Size
import com.yy.yycampro.camera.api.CameraFrameOutputKind
import com.yy.yycampro.camera.api.FrameStage
import com.yy.yycampro.camera.impl.capture.CameraSession
import com.yy.yycampro.egl.core.GlLogLevel
import java.util.Objects
import kotlinx.coroutines.launch
import unnamed.CameraTextureFrame
import unnamed.FileAudioSink
import unnamed.VideoSourceFactory
import android.hardware.camera2.CameraAccessException
import com.yy.yycampro.camera.api.CameraCaptureOrientation
import com.yy.yycampro.camera.api.CameraVideoSessionMode
import tv.athena.klog.api.KLog
import unnamed.AsyncPlayerConfig
import unnamed.CameraCapabilities
import unnamed.CameraParameterSnapshot
import unnamed.CameraStageTimingStats
import unnamed.FrameData
import unnamed.FrameSpec
import unnamed.ResolutionMatcher
import unnamed.VideoPipelineSnapshot
import unnamed.VideoTimingSnapshot
import kotlin.jvm.internal.Ref
import unnamed.FrameFormat
import unnamed.FrameObserverKey
import com.yy.yycampro.camera.api.CameraVideoFormatSupportStatus
import java.util.concurrent.CompletionException
import unnamed.VideoFormatSupport
import android.view.View
import kotlinx.coroutines.flow.StateFlow
import unnamed.CameraAwbBaseline
import unnamed.CameraChecks
import unnamed.CameraFrameCaptureOptions
import unnamed.CameraFrameSnapshot
import unnamed.CameraValueRange
import unnamed.CameraWhiteBalanceCalibrationInfo
import unnamed.ColorCalibrationInterpolator
import unnamed.ColorCalibrationReader
import unnamed.FrameCaptureCallback
import unnamed.PreviewBindResult
import android.graphics.Bitmap
import android.opengl.EGL14
import com.yy.yycampro.camera.api.CameraExposureMode
import com.yy.yycampro.camera.api.CameraFocusMode
import com.yy.yycampro.camera.impl.capture.CameraFormatReconfigureDiagnostics
import java.util.concurrent.TimeUnit
import unnamed.CameraAsyncFrameSnapshotDebugInfo
import unnamed.CameraAsyncSnapshotChannel
import unnamed.CameraCaptureDebugInfo
import unnamed.CameraCapturePerformanceInfo
import unnamed.CameraControlCapabilities
import unnamed.CameraLensEnumerator
import unnamed.CameraLensInfo
import unnamed.CameraTexturePipelineDebugInfo
import unnamed.CameraTexturePipelinePerformanceInfo
import unnamed.DebugLog
import unnamed.IVideoParamsService
import unnamed.VideoRuntimeDiagnostics
import com.yy.yycampro.camera.impl.capture.GenerationCaptureCallback
import unnamed.VideoSessionConfig
import unnamed.VideoSessionInfo
import android.graphics.Rect
import android.hardware.camera2.CaptureRequest
import com.yy.yycampro.camera.api.CameraStabilizationMode
import kotlin.math.roundToInt
import unnamed.AsyncFrameSnapshotObserver
import unnamed.FramePipelineController
import com.yy.yycampro.camera.api.CameraAwbPreset
import unnamed.AwbLockUpdate
import unnamed.CaptureSettingsAction
import unnamed.ControlFlagRequest
import unnamed.DispatchLambda
import unnamed.FloatSettingRequest
import unnamed.FunctionAdapter
import unnamed.PresetStateUpdate
import unnamed.SettingValueUpdate
import unnamed.SwitchedFunction
import unnamed.TorchStateUpdate
import unnamed.UnitMapper
import unnamed.matches
import unnamed.FrameListener3

/**
 * The annotation registers the class under ICameraCaptureService. The two nullable function
 * parameters are optional hooks, and followCameraSwitchFormat is fixed when the object is built.
 */
@ServiceRegister(serviceInterface = ICameraCaptureService::class)
class CameraCaptureServiceImpl(
    private val previewConfiguration: ((CameraCaptureConfig, Boolean, Boolean) -> Unit)?,
    private val cameraFormatProvider: ((Context, String) -> List<FrameData>)? = null,
    private val followCameraSwitchFormat: Boolean = false
) :
    ICameraCaptureService, CameraControlProvider, FileAudioControl, YuvFrameProvider, FrameProcessorHost,
    ExternalSourceHost, CameraControl, CameraPreviewController,
    CaptureController, CaptureLifecycle, FrameObserverHost, VideoCaptureController,
    VideoSessionController, FramePipelineConfigurer, AsyncReleasable,
    AsyncPlayerConfig,
    IVideoParamsService, FramePipelineController {
    /**
     * Because the companion is private, its constants are visible only inside this class.
     */
    private companion object {
        private const val DEFAULT_OBSERVER_BUDGET_MS = 16L
    }

    /**
     * Pairs an observer with its options. addFrameObserver removes any earlier entry for the same
     * observer first, so each observer appears at most once.
     */
    data class FrameObserverRegistration(
        @JvmField val observer: FrameObserver,
        @JvmField val options: FrameObserverOptions
    )

    /**
     * Occupies reconfigureOperation while a capture restart started by updateCaptureConfig is
     * pending. Completion code compares the operation field against the one it began, so it
     * finishes only its own restart.
     */
    data class ReconfigureOperation(
        @JvmField val operation: PendingOperation,
        @JvmField val phase: ReconfigureOperationPhase
    )

    /**
     * Holder for a session, binder and camera that are still shutting down; JvmField exposes them
     * as plain mutable fields.
     */
    class RetiringResources {
        @JvmField var session: DefaultVideoSession? = null
        @JvmField var previewBinding: CameraPreviewBinder? = null
        @JvmField var cameraSource: Camera2VideoSource? = null
        @JvmField var released: Boolean = false
    }

    internal val component: String = "CameraCaptureServiceImpl"

    private var boundContext: Context? = null

    /**
     * Starts as IDLE; debugInfo and performanceInfo report the pipeline as running only when this
     * equals RUNNING.
     */
    internal val _state = MutableStateFlow(CameraCaptureState.IDLE)

    private var boundPreviewView: CameraPreviewView? = null

    @Volatile internal var cameraSource: Camera2VideoSource? = null

    @Volatile internal var videoSession: DefaultVideoSession? = null

    /**
     * Shares the AtomicReference that the preview binder reads its session from, so setting it
     * retargets an existing binder to a newly built session.
     */
    @Volatile private var previewTargetSession: AtomicReference<DefaultVideoSession?>? = null

    /**
     * Seeded from the initial config and re-emitted by updateCaptureConfig on each accepted
     * change. tryEmit on a MutableStateFlow always succeeds and keeps only the newest value.
     */
    @Volatile private var config: CameraCaptureConfig = CameraCaptureConfig()

    private val _videoParameters = MutableStateFlow(CameraVideoParameters.from(config))

    private val _captureFormat = MutableStateFlow(CameraCaptureFormat(config.width, config.height, config.fps))

    /**
     * Published through controlState. controlStateSnapshot does not read this flow: it asks the
     * session directly.
     */
    internal val _controlState = MutableStateFlow(CameraControlState())

    private val inputRate = FrameRateCounter()

    private val outputRate = FrameRateCounter()

    /**
     * Each time the queue's lock is released, it drains the callback dispatcher, so events posted
     * while enqueueing are delivered outside the lock.
     */
    private val commandQueue = CameraVideoCommandQueue { callbackDispatcher.drain() }

    /**
     * This is the same object as commandQueue, so synchronizing on commandLock takes the queue's
     * own monitor.
     */
    private val commandLock: Any = commandQueue

    // Failures thrown by external callbacks are logged and the remaining callbacks still run.
    private val callbackDispatcher = TrampolineExecutor { error ->
        CameraLog.error(CameraLog.Category.API, component, error) {
            "外部回调异常，已跳过并继续派发后续回调"
        }
    }

    /**
     * It starts already completed, so the first wait on it returns at once.
     */
    private var cleanupBarrier: CompletableFuture<Unit> = CompletableFuture.completedFuture(Unit)

    private var retiringResources: RetiringResources? = null

    /**
     * Being volatile makes each write visible to other threads. It does not make a read followed
     * by a write atomic.
     */
    @Volatile private var captureCommandGeneration: Long = 0L

    @Volatile internal var selectedSpec: VideoSource? = null

    // Non-null while a source selection is pending, which isCameraSwitching reports as switching;
    // release drops it.
    private var pendingSelection: Pair<VideoSource, CompletableFuture<VideoSourceSelection>>? = null

    /**
     * Tags both new switch operations and new camera sources, so each one is tied to the
     * generation that was current when it was created.
     */
    @Volatile
    internal var sourceGeneration: Long = 0L

    private var videoStateJob: Job? = null

    private var audioStateJob: Job? = null

    internal var audioCoordinator: TrackScheduler? = null

    private var previewBindingInstance: CameraPreviewBinder? = null

    @Volatile private var latestRaw: VideoTextureFrame? = null

    /**
     * debugInfo copies this field and latestRaw into locals first, so a concurrent write cannot
     * mix fields from two different frames into one report.
     */
    @Volatile private var latestOutput: VideoTextureFrame? = null

    @Volatile internal var committedEpoch: Long = 0L

    @Volatile private var externalSourceFactory: Resolver? = null

    /**
     * Only the stop whose completion is identical to this field may publish stopped or error
     * state.
     */
    @Volatile
    internal var captureStopCompletion: CompletableFuture<Unit>? = null

    /**
     * It starts completed, so code that chains onto it runs at once until a real configuration
     * replaces it.
     */
    private var sessionConfigurationCompletion: CompletableFuture<Unit> = CompletableFuture.completedFuture(Unit)

    private var releaseCompletion: CompletableFuture<Unit>? = null

    internal val _audioState = MutableStateFlow(VideoAudioSnapshot())

    @Volatile
    private var fileAudioEnabled: Boolean = false

    @Volatile private var fileAudioSink: FileAudioSink? = null

    @Volatile private var previewMirrorEnabled: Boolean = false

    @Volatile private var processedOutputMirrorEnabled: Boolean = false

    @Volatile private var retiredCameraControls: Pair<String, Camera2ControlRequestSnapshot>? = null

    /**
     * Each thread keeps its own value. It is set and cleared by the hooks in adaptProcessor.
     */
    private val processingSourceId = ThreadLocal<String>()

    /**
     * With SupervisorJob, a failing child coroutine does not cancel the scope or its sibling jobs.
     * Work runs on the Default dispatcher.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Keyed by source id, and safe to read from the callback executor while other threads change
     * it.
     */
    internal val candidates = ConcurrentHashMap<String, Camera2VideoSource>()

    internal val _sourceState = MutableStateFlow(VideoSessionSnapshot(VideoSessionState.IDLE))

    @Volatile private var standbyCamera: Camera2VideoSource? = null

    @Volatile private var standbyConfig: CameraCaptureConfig? = null

    /**
     * Cleared by any successful selection that carried a target format.
     */
    private var standbySwitchFormatPending: Boolean = false

    /**
     * Ensures onStartPreview is dispatched once: the first successful selection sets it, and later
     * selections skip the event while it stays true.
     */
    @Volatile
    internal var previewStarted: Boolean = false

    private var previewScaleOverride: CameraPreviewScaleMode? = null

    @Volatile private var yuvFrameObserver: YuvFrameObserver? = null

    @Volatile private var yuvOutputMode: CameraYuvOutputMode = CameraYuvOutputMode.PLANES_AND_NV21

    @Volatile private var asyncSnapshotOptions: AsyncSnapshotOptions = AsyncSnapshotOptions()

    /**
     * Set together with asyncSnapshotOptions under the dispatcher lock. Null means no snapshot
     * observer is installed.
     */
    @Volatile
    private var asyncSnapshotObserver: AsyncFrameSnapshotObserver? = null

    /**
     * Its debugInfo() replaces the empty placeholder in debugInfo and is also attached to
     * performanceInfo.
     */
    private val asyncSnapshotChannel = CameraAsyncSnapshotChannel()

    @Volatile private var texturePipelineEnabled: Boolean = false

    /**
     * debugInfo only queries this when texturePipelineEnabled is true, and it treats a null
     * processor as not attached.
     */
    @Volatile private var frameProcessor: CameraFrameProcessor? = null

    /**
     * Not volatile. It is only changed in the completion callback of applyProcessorConfiguration,
     * which runs on whichever thread completes the command.
     */
    private var processorConfigurationRevision: Long = 0L

    @Volatile private var glPipeline: VideoGlPipeline? = null

    @Volatile
    private var previewOutputEnabled: Boolean = false

    /**
     * Frame callbacks take a toList snapshot of this copy-on-write list, so registrations can
     * change while frames are being delivered.
     */
    private val frameObservers = java.util.concurrent.CopyOnWriteArrayList<FrameObserverRegistration>()

    private val previewListeners = CopyOnWriteArrayList<PreviewListener>()

    private val cameraEventHandlers = CopyOnWriteArrayList<ViewCallbacks>()

    private val nextOperationId = AtomicLong(0L)

    private val pendingSwitchOperation = AtomicReference<PendingOperation?>(null)

    private val reconfigureOperation = AtomicReference<ReconfigureOperation?>(null)

    @Volatile private var independentOutputConfig: IndependentOutputConfig? = null

    /** Wraps the processor so the processing thread knows which source it is handling. */
    private fun adaptProcessor(processor: CameraFrameProcessor): VideoEffectRenderWrapper =
        VideoEffectRenderWrapper(
            processor,
            { sourceId: String -> processingSourceId.set(sourceId) },
            { processingSourceId.remove() }
        )

    /** Installs the current frame processor on the video session, or clears it when the texture pipeline is off. */
    private fun applyProcessorConfiguration(): CompletableFuture<Unit> {
        // With no session, a completed future is returned so callers can chain on it as usual.
        // Nothing is queued and the revision stays the same.
        val session = videoSession ?: return CompletableFuture.completedFuture(Unit)
        // The adapter is null when the texture pipeline is off or no processor is set. For
        // example, with the pipeline enabled but frameProcessor null, setProcessor(null) is still
        // queued.
        val adapter = if (texturePipelineEnabled) frameProcessor?.let { adaptProcessor(it) } else null
        // The session is held in a local value, so the queued call and the later check both refer
        // to the same session even if videoSession is replaced in the meantime.
        return enqueueShared(session, "setProcessor") { session.setProcessor(adapter) }
            .whenComplete { _, _ ->
                if (this.videoSession === session) {
                    // whenComplete runs on both success and failure, so the counter moves either
                    // way, but only while this session is still current. For example, if session
                    // A's command finishes after B has replaced it, the revision stays put.
                    processorConfigurationRevision++
                }
            }
    }

    private fun onProcessorConfigurationComplete(session: DefaultVideoSession, error: Throwable?) {
        // Ignores successes, completions from a replaced session, and errors caused by
        // cancellation, for example commands dropped by enqueueShared after a session change.
        if (videoSession === session && error != null && error.cause !is CancellationException) {
            // Prefers the cause's message, because the error passed to a completion callback may
            // be a wrapper around the real failure.
            val message = error.cause?.message ?: error.message
            val cameraError = CameraError(CameraErrorReason.UNKNOWN, "处理器配置失败：$message", true)
            dispatchCameraEvent { it.onCameraError(cameraError) }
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

    /** Camera events of a source built in [generation]; only the current source's events count. */
    private fun buildSessionEventCallback(generation: Long, active: () -> Boolean): CameraCallback =
        object : CameraCallback {
            override fun onCameraOpened() = Unit

            override fun onFocusStateChanged(focusState: CameraControlState) {
                if (active()) _controlState.value = focusState
            }

            override fun onFocusAreaChanged(focusAreaRectF: Rect) {
                if (active()) dispatchCameraEvent { it.onBoundsChanged(focusAreaRectF) }
            }

            override fun onCaptureStateChanged(captureState: CameraCaptureState) = Unit

            override fun onExposureAreaChanged(exposureAreaRectF: Rect) {
                if (active()) dispatchCameraEvent { it.onInsetsChanged(exposureAreaRectF) }
            }

            override fun onCameraError(error: CameraError) {
                if (!active()) return
                failPendingOperations(error)
                dispatchCameraEvent { it.onCameraError(error) }
            }

            override fun onCameraClosed() = Unit

            // The first frame of a reconfigured session completes its reconfigure operation.
            override fun onCameraFirstPreviewFrame() {
                markReconfigureOperationReady(generation)
                completeReadyReconfigureOperation()
            }
        }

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
        frameProcessor: CameraFrameProcessor?,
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
                    config = config.copy(enableTexturePipeline = texturePipelineEnabled)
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
                getPreviewBinding().applyConfig(resolved, enabled, mirror).thenApply { }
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
        val value = videoSession.state.value
        val latestOutput = this.latestOutput ?: return null
        val token = latestOutput.sourceIdentity.token
        // Also requires that the latest frame came from the session's current source and epoch,
        // and is not a transition hold.
        if (captureStopCompletion == null && value.state == VideoSessionState.RUNNING &&
            value.activeSource?.id == token.sourceId && value.sourceEpoch == token.sourceEpoch &&
            latestOutput.kind != VideoOutputKind.TRANSITION_HOLD &&
            this.videoSession === videoSession &&
            this.sourceGeneration == sourceGeneration &&
            this.captureCommandGeneration == captureCommandGeneration
        ) {
            return PreviewFrameIdentity(sourceGeneration, captureCommandGeneration, token.sourceId, token.sourceEpoch)
        }
        return null
    }

    internal fun dispatchCameraEvent(action: (ViewCallbacks) -> Unit) {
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

    internal fun dispatchPreviewEvent(action: (PreviewListener) -> Unit) {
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
     * An operation starts in PENDING_FIRST_FRAME. Only READY_TO_COMPLETE lets
     * completeReadyReconfigureOperation finish it.
     */
    enum class ReconfigureOperationPhase {
        PENDING_FIRST_FRAME,
        READY_TO_COMPLETE,
    }

    /**
     * Builds the session only once: a second call returns early while videoSession is set. Callers
     * must handle IllegalStateException while old resources are retiring.
     */
    private fun ensureVideoSession(context: Context, initialConfig: CameraCaptureConfig) {
        try {
            synchronized(callbackDispatcher.lock) {
                if (retiringResources != null) {
                    throw IllegalStateException("旧相机资源尚未确认退出，请重试 releaseAsync")
                }
                if (videoSession != null) return
                releaseCompletion = null
                boundContext = context.applicationContext
                config = initialConfig
                // Uses the mirror flag from the independent output config when one is set,
                // otherwise the initial config's flag.
                processedOutputMirrorEnabled = independentOutputConfig?.mirrorEnabled ?: initialConfig.mirrorEnabled
                _videoParameters.tryEmit(CameraVideoParameters.from(initialConfig))
                _captureFormat.tryEmit(
                    CameraCaptureFormat(
                        width = initialConfig.width,
                        height = initialConfig.height,
                        fps = initialConfig.fps
                    )
                )
                val pipeline = VideoGlPipeline(
                    outputConfig(),
                    ::logGlMessage,
                    Objects.requireNonNull(cleanupBarrier)
                )
                glPipeline = pipeline
                // The first build yields generation 1, the next build 2, and so on. Closures
                // created below capture this value, so observers from generation 1 stop acting
                // once generation 2 exists.
                val generation = ++sourceGeneration
                committedEpoch = 0L
                // Resolves a requested source: cameras reuse the prepared standby, others come from the external factory.
                val input = VideoSourceFactory { source ->
                    if (source is VideoSource.Camera2Source) {
                        val standby = standbyCamera
                        // The standby is reused only if it has the same spec and standbyConfig
                        // equals the current config. For example, a request for the other camera
                        // facing releases the standby and opens a fresh source.
                        val camera = if (standby != null && standby.config == source && standbyConfig == config) {
                            standbyCamera = null
                            standby
                        } else {
                            standbyCamera?.release()
                            standbyCamera = null
                            newCameraSource(context, source, generation)
                        }
                        candidates[source.id] = camera
                        // Applied to reused and new cameras alike, so observer, output mode and
                        // preview changes made after the standby was built still take effect.
                        camera.engine.captureSettings.exactObserver = yuvFrameObserver
                        camera.engine.captureSettings.outputMode = yuvOutputMode
                        camera.applySnapshot(getPreviewBinding().lastState, previewMirrorEnabled, previewOutputEnabled)
                        camera
                    } else {
                        // Throws VideoSessionException with UNSUPPORTED when no external factory
                        // is set or it returns null.
                        externalSourceFactory?.resolve(source)
                            ?: throw VideoSessionException(
                                VideoFailureReason.UNSUPPORTED,
                                "尚未装配该输入源：" + source.id
                            )
                    }
                }
                // The scheduler captures the sink and flag as they are now; the audio collector is
                // launched right away against it.
                val coordinator = TrackScheduler(fileAudioSink, fileAudioEnabled)
                audioCoordinator = coordinator
                audioStateJob = serviceScope.launch {
                    AudioSessionCollector(this@CameraCaptureServiceImpl, coordinator).collect()
                }
                val session = DefaultVideoSession(input, pipeline, coordinator)
                videoSession = session
                // Does nothing if no preview binder has been created yet; getPreviewBinding
                // captures the session itself in that case.
                previewTargetSession?.set(session)
                // Pre-opens a standby for the configured facing and also makes it the current
                // cameraSource; if cameraSpec returns null, no standby is prepared.
                cameraSpec(initialConfig.isFrontCamera)?.let { spec ->
                    val source = newCameraSource(context, spec, generation)
                    standbyCamera = source
                    standbyConfig = initialConfig
                    cameraSource = source
                }
                inputRate.reset()
                outputRate.reset()
                latestRaw = null
                latestOutput = null
                pipeline.rawObservers.addIfAbsent(
                    { raw: VideoTextureFrame ->
                        inputRate.onFrame(System.nanoTime(), SystemClock.elapsedRealtime())
                        latestRaw = raw
                        // Observers are notified only for the current generation and only while
                        // the texture pipeline is enabled.
                        if (generation == sourceGeneration && texturePipelineEnabled) {
                            val sourceId = raw.sourceIdentity.token.sourceId
                            processingSourceId.set(sourceId)
                            try {
                                notifyFrameObservers(raw.toFrameInfo(), frameObservers.toList(), FrameStage.RAW_OES)
                            } finally {
                                processingSourceId.remove()
                            }
                        }
                    }
                )
                // Frames from an old generation leave the rate, the latest frame and the observers
                // untouched.
                pipeline.outputObservers.addIfAbsent { output: VideoTextureFrame ->
                    if (generation == sourceGeneration) {
                        outputRate.onFrame(System.nanoTime(), SystemClock.elapsedRealtime())
                        latestOutput = output
                        if (texturePipelineEnabled) {
                            val identity = output.sourceIdentity
                            val timestampNs = identity.timestampNs
                            val token = identity.token
                            // The millisecond timestamp is an integer division, for example
                            // 33_366_000 ns gives 33 ms. valueOf throws IllegalArgumentException
                            // if outputKind has a name that CameraFrameOutputKind lacks.
                            val frame = CameraTextureFrame(
                                output.textureId,
                                output.textureTarget,
                                output.width,
                                output.height,
                                output.rotation,
                                timestampNs / 1_000_000L,
                                timestampNs,
                                // identity texture transform
                                floatArrayOf(
                                    1.0f, 0.0f, 0.0f, 0.0f,
                                    0.0f, 1.0f, 0.0f, 0.0f,
                                    0.0f, 0.0f, 1.0f, 0.0f,
                                    0.0f, 0.0f, 0.0f, 1.0f
                                ),
                                identity.frameId,
                                output.processed,
                                output.resourceGeneration,
                                output.outputTimeNs,
                                output.outputSequence,
                                token.sourceId,
                                token.sourceEpoch,
                                CameraFrameOutputKind.valueOf(output.kind.name),
                                identity
                            )
                            notifyFrameObservers(frame, frameObservers.toList(), FrameStage.PROCESSED_2D)
                        }
                    }
                }
                // Processor settings are applied only after both frame observers are registered.
                sessionConfigurationCompletion = applyProcessorConfiguration()
                updateSnapshotObserver()
                // The session state collector starts after the pipeline and observers are wired.
                videoStateJob = serviceScope.launch {
                    VideoSessionCollector(session, this@CameraCaptureServiceImpl).collect()
                }
                configurePreview(initialConfig, previewOutputEnabled, previewMirrorEnabled)
            }
        } finally {
            // Runs even when the block throws or returns early, so queued view events are
            // dispatched outside the lock.
            callbackDispatcher.drain()
        }
    }

    /**
     * Reports the result through dispatchOperationEvent; success callers can omit the code, which
     * defaults to 0, and the error, which defaults to null.
     */
    private fun finishOperation(
        operation: PendingOperation,
        status: CameraOperationStatus,
        resultCode: Int = 0,
        error: CameraError? = null
    ) {
        dispatchOperationEvent(operation, status, resultCode, error)
    }

    /**
     * getAndSet(null) empties each slot before reporting, so an operation that is completed at the
     * same moment is not reported twice; failures carry result code -1.
     */
    internal fun failPendingOperations(error: CameraError) {
        pendingSwitchOperation.getAndSet(null)?.let {
            finishOperation(it, CameraOperationStatus.FAILED, -1, error)
        }
        reconfigureOperation.getAndSet(null)?.let {
            finishOperation(it.operation, CameraOperationStatus.FAILED, -1, error)
        }
    }

    /**
     * Reports only if the slot still holds this exact operation. The loop repeats only when
     * another thread changed the slot between get and compareAndSet.
     */
    private fun finishReconfigureOperation(
        operation: PendingOperation,
        status: CameraOperationStatus,
        resultCode: Int
    ) {
        while (true) {
            val current = reconfigureOperation.get() ?: return
            if (current.operation != operation) return
            if (reconfigureOperation.compareAndSet(current, null)) {
                finishOperation(operation, status, resultCode)
                return
            }
        }
    }

    /**
     * Creates the binder once under the lock and returns the same instance afterwards; the lock is
     * drained in a finally block as in ensureVideoSession.
     */
    private fun getPreviewBinding(): CameraPreviewBinder = try {
        synchronized(callbackDispatcher.lock) {
            if (retiringResources != null) {
                throw IllegalStateException("旧相机资源尚未确认退出，请重试 releaseAsync")
            }
            previewBindingInstance ?: run {
                releaseCompletion = null
                // Captures the current session, which may be null. The reference is stored in
                // previewTargetSession so a later ensureVideoSession can point it at the new
                // session.
                val targetSession = AtomicReference(videoSession)
                // Binder errors fail the session; snapshot changes go to whichever cameraSource is
                // current when the callback runs.
                CameraPreviewBinder(targetSession::get, { snapshot ->
                    cameraSource?.applySnapshot(snapshot, previewMirrorEnabled, previewOutputEnabled)
                }, ::currentPreviewFrameIdentity).also {
                    previewTargetSession = targetSession
                    previewBindingInstance = it
                }
            }
        }
    } finally {
        callbackDispatcher.drain()
    }

    /**
     * Returns null when no camera source has been created.
     */
    private fun getSession(): CameraSession? = cameraSource?.engine

    private fun isSessionActiveOrStarting(): Boolean =
        state.value == CameraCaptureState.RUNNING || state.value == CameraCaptureState.STARTING

    /**
     * Maps GL log levels onto CameraLog's OPENGL category; only ERROR passes the throwable
     * through.
     */
    private fun logGlMessage(level: GlLogLevel, tag: String, throwable: Throwable?, message: () -> String) {
        when (level) {
            GlLogLevel.VERBOSE, GlLogLevel.DEBUG -> CameraLog.debug(CameraLog.Category.OPENGL, tag, message)
            GlLogLevel.INFO -> CameraLog.info(CameraLog.Category.OPENGL, tag, message)
            GlLogLevel.WARN -> CameraLog.warn(CameraLog.Category.OPENGL, tag, message)
            GlLogLevel.ERROR -> CameraLog.error(CameraLog.Category.OPENGL, tag, throwable, message)
        }
    }

    private fun logYuv(message: String) {
        CameraLog.info(CameraLog.Category.YUV, component) { message }
    }

    /**
     * Moves the pending reconfigure to READY_TO_COMPLETE only for its own generation. For example,
     * an operation for generation 3 ignores a frame from generation 2, and an already ready
     * operation is left unchanged.
     */
    private fun markReconfigureOperationReady(generation: Long) {
        while (true) {
            val current = reconfigureOperation.get() ?: return
            if (current.operation.sourceGeneration != generation ||
                current.phase != ReconfigureOperationPhase.PENDING_FIRST_FRAME) {
                return
            }
            val ready = ReconfigureOperation(
                current.operation,
                ReconfigureOperationPhase.READY_TO_COMPLETE
            )
            if (reconfigureOperation.compareAndSet(current, ready)) return
        }
    }


    /**
     * Mutable holder for one session's objects; `released` is a plain flag with no
     * synchronization.
     */
    class SessionHandles {
        var videoSession: DefaultVideoSession? = null
        var captureOutput: CameraPreviewBinder? = null
        var cameraSource: Camera2VideoSource? = null
        var released = false
    }

    /**
     * Picks the logical format for a camera switch. It throws `VideoSessionException(UNSUPPORTED)`
     * when nothing fits, and `CameraAccessException` can come from `getCameraCharacteristics`.
     */
    @Throws(CameraAccessException::class)
    private fun negotiateSwitchFormat(
        spec: VideoSource.Camera2Source,
        requested: CameraCaptureConfig,
    ): CameraCaptureFormat {
        // Fails with `IllegalStateException` when no context has been bound.
        val context = boundContext ?: error("Camera2 context unavailable")
        val providedFormats = cameraFormatProvider?.invoke(context, spec.cameraId)
        val capabilities: CameraCapabilities?
        val formats: List<FrameData>
        if (providedFormats != null) {
            capabilities = null
            formats = providedFormats
        } else {
            val manager = context.getSystemService(Context.CAMERA_SERVICE) as? CameraManager
                ?: throw VideoSessionException(VideoFailureReason.UNSUPPORTED, "CameraManager unavailable")
            capabilities = CameraCapabilities(
                manager.getCameraCharacteristics(spec.cameraId),
                requested.fps
            )
            formats = capabilities.standardFormats.value
        }
        // 依次尝试请求尺寸、1080P、720P 档位：先找帧率完全一致的，再退到标准帧率中最高的
        val selected = run selection@{
            // Any non-positive width, height or fps ends negotiation with the UNSUPPORTED
            // exception.
            if (requested.width <= 0 || requested.height <= 0 || requested.fps <= 0) {
                return@selection null
            }
            // Tiers keep the requested orientation. For 3840x2160 they are [3840x2160, 1920x1080,
            // 1280x720], for 1080x1920 they are [1080x1920, 720x1280], and any other size yields
            // just itself.
            val tiers = buildList {
                add(requested.width to requested.height)
                val longSide = maxOf(requested.width, requested.height)
                val shortSide = minOf(requested.width, requested.height)
                val is2160p = longSide == 3840 && shortSide == 2160
                val is1080p = longSide == 1920 && shortSide == 1080
                if (is2160p) {
                    add(if (requested.width < requested.height) 1080 to 1920 else 1920 to 1080)
                }
                if (is2160p || is1080p) {
                    add(if (requested.width < requested.height) 720 to 1280 else 1280 to 720)
                }
            }
            // Because of the fps cap, a format faster than requested is never selected.
            val regularFormats = formats.filter {
                it.mode == CameraVideoSessionMode.REGULAR &&
                    it.width > 0 &&
                    it.height > 0 &&
                    it.fps in 1..requested.fps
            }
            // The exact-fps pass covers every tier first. For 1920x1080@60 with only 1920x1080@30
            // and 1280x720@60 available, 1280x720@60 wins.
            for (tier in tiers) {
                val exact = regularFormats.firstOrNull {
                    ResolutionMatcher.matchesSize(it, tier) && it.fps == requested.fps
                }
                if (exact != null) {
                    return@selection ResolutionMatcher.toSelection(exact, tier)
                }
            }
            // Fallback takes the highest standard frame rate at or below the request, trying tiers
            // in order.
            for (tier in tiers) {
                val fallback = regularFormats.filter {
                    ResolutionMatcher.matchesSize(it, tier) && it.fps in ResolutionMatcher.standardFrameRates
                }.maxByOrNull { it.fps }
                if (fallback != null) {
                    return@selection ResolutionMatcher.toSelection(fallback, tier)
                }
            }
            null
        } ?: throw VideoSessionException(
            VideoFailureReason.UNSUPPORTED,
            "目标镜头无可用切换规格 cameraId=${spec.cameraId} requested=" +
                "${requested.width}x${requested.height}@${requested.fps} tiers=current/1080P/720P"
        )
        val message = "切摄规格协商 cameraId=${spec.cameraId} requested=" +
            "${requested.width}x${requested.height}@${requested.fps} selected=" +
            "${selected.logicalFormat.width}x${selected.logicalFormat.height}@${selected.logicalFormat.fps} " +
            "physical=${selected.physicalFormat.width}x${selected.physicalFormat.height}"
        KLog.i(CameraLog.Category.CAPTURE.tag, CameraLog.format(component, message))
        // Rejection details are logged only when the result differs from the request and
        // capabilities came from `CameraManager`.
        if (selected.logicalFormat != CameraCaptureFormat(requested.width, requested.height, requested.fps) &&
            capabilities != null
        ) {
            val probe = capabilities.findSupport(requested.width, requested.height, requested.fps)
            KLog.i(
                CameraLog.Category.CAPTURE.tag,
                CameraLog.format(
                    component,
                    "切摄原规格拒绝 " + capabilities.buildSupportReport(
                        spec.cameraId,
                        requested.width,
                        requested.height,
                        requested.fps,
                        probe.status
                    ).describe()
                )
            )
        }
        // Only the logical format is returned; the physical format appears only in the log.
        return selected.logicalFormat
    }

    /**
     * Builds a source for `spec`, restoring controls from the live source when its config equals
     * `spec`, otherwise from the retired snapshot.
     */
    private fun newCameraSource(
        context: Context,
        spec: VideoSource.Camera2Source,
        generation: Long,
    ): Camera2VideoSource {
        // Declared lateinit so the event-callback predicate can compare against this instance; the
        // predicate only runs after assignment.
        lateinit var source: Camera2VideoSource
        val currentSource = cameraSource?.takeIf { it.config == spec }
        val restoredControls = if (currentSource != null) {
            currentSource.engine.controls.requestSnapshot()
        } else {
            retiredCameraControls?.takeIf {
                cameraSource == null && it.first == spec.cameraId
            }?.second
        }
        source = Camera2VideoSource(
            context,
            spec,
            config,
            buildSessionEventCallback(generation) { cameraSource === source },
            initialControls = restoredControls
        ) { controls ->
            if (generation == sourceGeneration) {
                retiredCameraControls = spec.cameraId to controls
            }
        }
        return source
    }

    /**
     * Swaps width and height to match orientation. LANDSCAPE with 720x1280 becomes 1280x720, and a
     * non-landscape 1920x1080 becomes 1080x1920.
     */
    private fun normalizeConfig(rawConfig: CameraCaptureConfig): CameraCaptureConfig {
        val isLandscape = rawConfig.orientation == CameraCaptureOrientation.LANDSCAPE ||
                rawConfig.orientation == CameraCaptureOrientation.LANDSCAPE_UPSIDE_DOWN
        val (width, height) = if (
            (isLandscape && rawConfig.height > rawConfig.width) ||
            (!isLandscape && rawConfig.width > rawConfig.height)
        ) {
            rawConfig.height to rawConfig.width
        } else {
            rawConfig.width to rawConfig.height
        }
        return rawConfig.copy(
            width = width,
            height = height,
            enableTexturePipeline = texturePipelineEnabled || rawConfig.enableTexturePipeline,
            mirrorEnabled = processedOutputMirrorEnabled || rawConfig.mirrorEnabled
        )
    }

    private fun notifyCameraParametersChanged() {
        val params = _videoParameters.value ?: CameraVideoParameters.from(config)
        // The front-camera value comes from the live session and falls back to `config` when there
        // is none.
        val key = CameraParameterSnapshot(
            params.width,
            params.height,
            params.fps,
            getSession()?.isFrontFacing() ?: config.isFrontCamera,
            params.orientation
        )
        dispatchCameraEvent { it.onKey(key) }
    }

    /**
     * Delivers a frame only to registrations for `stage`, in list order. Each call is wrapped, so
     * one throwing observer does not skip the rest.
     */
    private fun notifyFrameObservers(
        frame: CameraTextureFrame,
        observers: List<FrameObserverRegistration>,
        stage: FrameStage,
    ) {
        for (registration in observers) {
            val observer = registration.observer
            if (registration.options.stage == stage) {
                notifyFrameSafely(
                    "${stage.name}:${observer.javaClass.simpleName}",
                    registration.options.slowCallbackThresholdMs
                ) {
                    observer.onFrame(frame)
                }
            }
        }
    }

    /** The observer form of a raw pipeline frame: its input texture, before any processing. */
    private fun VideoTextureFrame.toFrameInfo(): CameraTextureFrame = CameraTextureFrame(
        textureId, textureTarget, width, height, rotation,
        sourceIdentity.timestampNs / 1_000_000L, sourceIdentity.timestampNs,
        floatArrayOf(1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f),
        sourceIdentity.frameId, processed, resourceGeneration, outputTimeNs, outputSequence,
        sourceIdentity.token.sourceId, sourceIdentity.token.sourceEpoch,
        CameraFrameOutputKind.valueOf(kind.name), sourceIdentity,
    )

    // 回调异常只记录不抛出；耗时超过阈值时记录慢回调
    private inline fun notifyFrameSafely(label: String, slowThresholdMs: Long, callback: () -> Unit) {
        // Timing sits in `finally`, so a slow callback is reported even when it throws. Only
        // `Exception` is caught, and `Error`s propagate.
        val startNanos = System.nanoTime()
        try {
            callback()
        } catch (e: Exception) {
            CameraLog.error(CameraLog.Category.FRAME, component, e) { "$label failed: ${e.message}" }
        } finally {
            // Integer division truncates: 7,300,000 ns gives 7 ms, which warns at a threshold of
            // 5. A threshold of 0 or less disables the warning.
            val elapsedMs = (System.nanoTime() - startNanos) / 1000000L
            if (slowThresholdMs > 0L && elapsedMs > slowThresholdMs) {
                CameraLog.warn(CameraLog.Category.FRAME, component) {
                    "$label slow: ${elapsedMs}ms > ${slowThresholdMs}ms"
                }
            }
        }
    }

    private fun outputConfig(): FrameSpec {
        val current = independentOutputConfig
        // The mirror flag always overrides whatever the independent spec carried.
        return (current ?: FrameSpec(config.width, config.height, config.fps, 24, false))
            .copy(mirrorEnabled = processedOutputMirrorEnabled)
    }

    private fun outputConfigurationIdle(): Boolean {
        // Idle needs four things together: no stop in flight, no pending source selection, a
        // source that is not busy, and a state of IDLE or STOPPED.
        if (!captureStopPending() && pendingSelection == null) {
            val snapshot = sourceState.value
            if (!snapshot.cleanupPending &&
                setOf(VideoSessionState.IDLE, VideoSessionState.STOPPED).contains(snapshot.state)
            ) {
                return true
            }
        }
        return false
    }

    /**
     * Returns an already-failed future, so callers see REQUIRES_STOP through the future rather
     * than as a thrown exception.
     */
    private fun outputRequiresStop(): CompletableFuture<Unit> {
        val future = CompletableFuture<Unit>()
        future.completeExceptionally(
            VideoSessionException(VideoFailureReason.REQUIRES_STOP, "请先等待输入停止再修改输出/PCM")
        )
        return future
    }

    /**
     * Converts pipeline timings from nanoseconds to milliseconds as Float. Missing percentiles
     * become 0, and 2,500,000 ns becomes 2.5.
     */
    private fun pipelineTimings(info: VideoPipelineSnapshot?): Map<String, CameraStageTimingStats> {
        // 纳秒换算为毫秒
        fun convert(timing: VideoTimingSnapshot): CameraStageTimingStats = CameraStageTimingStats(
            timing.samples.toInt(),
            (timing.p50TimeNs ?: 0L) / 1E06F,
            (timing.p95TimeNs ?: 0L) / 1E06F,
            timing.maximumTimeNs / 1E06F,
            (if (timing.samples == 0L) 0L else timing.totalTimeNs / timing.samples) / 1E06F
        )
        // Without a snapshot the result is an empty map rather than zeroed entries.
        if (info == null) {
            return emptyMap()
        }
        return mapOf(
            "frameProcessWall" to convert(info.processWallTime),
            "frameOutputWall" to convert(info.outputWallTime)
        )
    }


    /**
     * Turns an exception thrown while building the future into a failed future, so callers always
     * get a future back.
     */
    private fun releaseCall(action: () -> CompletableFuture<Unit>): CompletableFuture<Unit> {
        return runCatching(action).getOrElse { CommonHelpers.failedFuture(it) }
    }

    private fun selectSharedSource(
        spec: VideoSource,
        expectedCommandGeneration: Long? = null,
        negotiateCameraSwitch: Boolean = false
    ): CompletableFuture<VideoSourceSelection> {
        val shared = checkNotNull(videoSession)
        /**
         * Mutable holders let the queued work and the completion callback share values set at
         * different times and on different threads.
         */
        val controlFuture = Ref.ObjectRef<CompletableFuture<VideoSourceSelection>>()
        val actionCommandGeneration = Ref.LongRef()
        val negotiatedFormat = Ref.ObjectRef<CameraCaptureFormat?>()
        try {
            synchronized(callbackDispatcher.lock) {
                // A caller holding an older generation, for example 5 after the counter has moved
                // to 6, gets a cancelled future and nothing is queued.
                if (expectedCommandGeneration != null && expectedCommandGeneration != captureCommandGeneration) {
                    return CompletableFuture<VideoSourceSelection>().apply {
                        completeExceptionally(CancellationException("采集配置已被停止取消"))
                    }
                }
                if (captureStopPending()) {
                    return CompletableFuture<VideoSourceSelection>().apply {
                        completeExceptionally(
                            VideoSessionException(
                                VideoFailureReason.BUSY,
                                "相机输入尚未真实停止"
                            )
                        )
                    }
                }
                captureStopCompletion = null
                actionCommandGeneration.element = captureCommandGeneration
                // A duplicate request returns the earlier future as is, without taking a new
                // snapshot of config or output.
                pendingSelection?.let { (pendingSpec, result) ->
                    if (pendingSpec == spec) return result
                }
                selectedSpec = spec
                // Config and output are read under the lock so the queued work uses the values
                // from call time, not later edits.
                val requested = config
                val output = outputConfig()
                val switchesFormat =
                    spec is VideoSource.Camera2Source && (negotiateCameraSwitch || standbySwitchFormatPending)
                // A processor that cannot be queried is treated as renderable.
                val requiresRendererBarrier = texturePipelineEnabled &&
                    runCatching { frameProcessor?.isRenderable == true }.getOrDefault(true)
                val future = enqueueShared<VideoSourceSelection>(shared, "selectSource:${spec.id}") {
                    runCatching {
                        val switchFormat =
                            if (switchesFormat) negotiateSwitchFormat(spec as VideoSource.Camera2Source, requested) else null
                        negotiatedFormat.element = switchFormat
                        val width = switchFormat?.width ?: requested.width
                        val height = switchFormat?.height ?: requested.height
                        val fps = switchFormat?.fps ?: requested.fps
                        // Maps orientation to clockwise degrees, for example LANDSCAPE to 90 and
                        // PORTRAIT_UPSIDE_DOWN to 180.
                        val orientation = when (requested.orientation) {
                            CameraCaptureOrientation.PORTRAIT -> 0
                            CameraCaptureOrientation.LANDSCAPE -> 90
                            CameraCaptureOrientation.PORTRAIT_UPSIDE_DOWN -> 180
                            CameraCaptureOrientation.LANDSCAPE_UPSIDE_DOWN -> 270
                        }
                        val inputSpec = FrameFormat(width, height, fps, orientation, requiresRendererBarrier)
                        // USB sources are always delivered in landscape dimensions.
                        val outputSpec = if (spec is VideoSource.UsbSource) {
                            // For example, 720x1280 becomes 1280x720, while 1920x1080 stays
                            // unchanged.
                            val longEdge = maxOf(width, height)
                            val shortEdge = minOf(width, height)
                            inputSpec.copy(width = longEdge, height = shortEdge)
                        } else {
                            inputSpec
                        }
                        // With output at 1280x720 at 30 fps and a negotiated 1920x1080 at 30, the
                        // output is copied as 1920x1080 at 30; if every field matches, this stays
                        // null and the plain overload is used.
                        val adjustedOutputSpec = if (
                            switchFormat != null &&
                            (independentOutputConfig == null || followCameraSwitchFormat) &&
                            (
                                switchFormat.width != output.width ||
                                    switchFormat.height != output.height ||
                                    switchFormat.fps != output.framesPerSecond
                                )
                        ) {
                            output.copy(
                                width = switchFormat.width,
                                height = switchFormat.height,
                                fps = switchFormat.fps
                            )
                        } else {
                            null
                        }
                        val selectionFuture = CompletableFuture<Any?>()
                        // Checked before queueing so a released session fails at once; enqueue
                        // returning false covers a session whose control queue has closed.
                        if (shared.released.get()) {
                            return@enqueueShared DefaultVideoSession.failedFuture(
                                VideoFailureReason.RELEASED,
                                "会话已释放"
                            ).thenApply { it as VideoSourceSelection }
                        }
                        val enqueued = shared.post {
                            shared.requestSource(spec, outputSpec, selectionFuture, output = adjustedOutputSpec)
                        }
                        if (!enqueued) {
                            return@enqueueShared DefaultVideoSession.failedFuture(
                                VideoFailureReason.RELEASED,
                                "会话控制已关闭"
                            ).thenApply { it as VideoSourceSelection }
                        }
                        // Completed by the control thread through requestSource, not here.
                        selectionFuture.thenApply { it as VideoSourceSelection }
                    }.getOrElse { CommonHelpers.failedFuture(it) }
                }
                controlFuture.element = future
                pendingSelection = spec to future
            }
        } finally {
            // Runs after the synchronized block exits, including on the early returns, so
            // callbacks queued under the lock are delivered without it being held.
            callbackDispatcher.drain()
        }
        /**
         * May run on whatever thread completes the future, so all shared state is touched again
         * only under the lock.
         */
        controlFuture.element!!.whenComplete { _, error ->
            try {
                synchronized(callbackDispatcher.lock) {
                    // Compared by identity so that a newer selection's entry is not cleared.
                    if (pendingSelection?.second === controlFuture.element) pendingSelection = null
                    if (captureStopCompletion != null) return@synchronized
                    // Failures publish an ERROR snapshot carrying the spec, with the exception
                    // class name used when the message is null.
                    if (error != null) {
                        _sourceState.value = VideoSessionSnapshot(
                            VideoSessionState.ERROR,
                            null,
                            spec,
                            lastError = error.message ?: error.javaClass.simpleName
                        )
                        return@synchronized
                    }
                    // Results from a released session or an older generation are dropped.
                    if (shared.released.get() || actionCommandGeneration.element != captureCommandGeneration) {
                        return@synchronized
                    }
                    if (selectedSpec != spec) return@synchronized
                    val negotiated = negotiatedFormat.element
                    // Adopting the negotiated size and rate makes later selections request what
                    // the camera actually delivers.
                    if (negotiated != null) {
                        standbySwitchFormatPending = false
                        config = config.copy(
                            width = negotiated.width,
                            height = negotiated.height,
                            fps = negotiated.fps
                        )
                    }
                }
            } finally {
                callbackDispatcher.drain()
            }
            onSharedSourceSelected(
                shared,
                controlFuture.element,
                actionCommandGeneration.element,
                spec,
                negotiatedFormat.element,
                error
            )
        }
        return controlFuture.element!!
    }

    /**
     * Completion handler of a shared source selection; ignores results that belong to an
     * outdated session or capture command.
     */
    private fun onSharedSourceSelected(
        session: DefaultVideoSession,
        selectionFuture: CompletableFuture<VideoSourceSelection>?,
        generation: Long,
        spec: VideoSource,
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
                    val frontCamera = cameraSource?.engine?.isFrontFacing() ?: config.isFrontCamera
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
                    _videoParameters.tryEmit(CameraVideoParameters.from(config))
                    _captureFormat.tryEmit(CameraCaptureFormat(config.width, config.height, config.fps))
                }
            }
        } finally {
            callbackDispatcher.drain()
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
                    val front = source.engine.isFrontFacing()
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
            selectedSpec = session.state.value.requestedSource ?: selectedSpec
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
    private fun describeSourceRequest(spec: VideoSource): String {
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
    private fun onFileAudioStateApplied(coordinator: TrackScheduler) {
        try {
            synchronized(callbackDispatcher.lock) {
                // Ignore results from a coordinator that has been replaced in the meantime.
                if (audioCoordinator === coordinator) {
                    fileAudioEnabled = coordinator.state.value.requestedEnabled
                    _audioState.value = coordinator.state.value
                }
            }
        } finally {
            callbackDispatcher.drain()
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
            callbackDispatcher.drain()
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
        return session.applyOutputConfig(currentConfig)
    }

    private fun describeCaptureOrientation(orientation: CameraCaptureOrientation): String =
        "\u8bbe\u7f6e\u91c7\u96c6\u65b9\u5411 orientation=$orientation"

    private fun describeRejectedCaptureParameters(width: Int, height: Int, fps: Int, bitrate: Int): String =
        "\u62d2\u7edd\u975e\u6cd5\u91c7\u96c6\u53c2\u6570 size=${width}x$height fps=$fps bitrate=$bitrate"

    private fun describeCaptureParameters(width: Int, height: Int, fps: Int, bitrate: Int): String =
        "\u8bbe\u7f6e\u91c7\u96c6\u53c2\u6570 size=${width}x$height fps=$fps bitrate=$bitrate"

    private fun applyOutputConfig(session: DefaultVideoSession, outputConfig: FrameSpec): CompletableFuture<Unit> =
        session.applyOutputConfig(outputConfig)

    /**
     * Records the applied config and its mirror flag together under the lock.
     */
    private fun onOutputConfigApplied(outputConfig: FrameSpec) {
        try {
            synchronized(callbackDispatcher.lock) {
                independentOutputConfig = outputConfig
                processedOutputMirrorEnabled = outputConfig.mirrorEnabled
            }
        } finally {
            callbackDispatcher.drain()
        }
    }

    private fun startOperation(operation: PendingOperation) {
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
            val current = session?.state?.value ?: VideoSessionSnapshot(VideoSessionState.STOPPED)
            _sourceState.value = if (error != null) {
                current.copy(state = VideoSessionState.ERROR, lastError = error.message)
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

    /**
     * Mutable holder for one session's video session, preview binding and video source, with a
     * flag recording whether they were released.
     */
    class SessionResources {
        @JvmField var videoSession: DefaultVideoSession? = null
        @JvmField var previewBinding: CameraPreviewBinder? = null
        @JvmField var videoSource: Camera2VideoSource? = null
        @JvmField var released = false
    }

    override val audioState: StateFlow<VideoAudioSnapshot>
        get() = _audioState

    // 返回 0 表示成功；-5 表示正在停止采集；-1 表示切换摄像头或重配置进行中。
    private fun updateCaptureConfig(nextConfig: CameraCaptureConfig): Int {
        val callbackDispatcher = this.callbackDispatcher
        try {
            synchronized(callbackDispatcher.lock) {
                val session = getSession()
                if (session != null) {
                    val result = session.controls.updateOutputFormat(nextConfig.width, nextConfig.height, nextConfig.fps)
                        .toCameraApiResult()
                    if (result != 0) {
                        return result
                    }
                }
                // A failed previous configuration disables the equality shortcut, so resubmitting
                // the same config retries it.
                val completedExceptionally = sessionConfigurationCompletion.isCompletedExceptionally
                if (nextConfig == config && !completedExceptionally) {
                    return 0
                }
                if (captureStopPending()) {
                    return -5
                }
                if (!isCameraSwitching && reconfigureOperation.get() == null) {
                    config = nextConfig
                    _videoParameters.tryEmit(CameraVideoParameters.from(config))
                    _captureFormat.tryEmit(CameraCaptureFormat(config.width, config.height, config.fps))
                    configurePreview(config, previewOutputEnabled, previewMirrorEnabled)
                    val videoSession = this.videoSession
                    // A restart is needed only when a session exists and capture is RUNNING or
                    // PAUSED; in other states only the output config is reapplied.
                    val restartCapture = videoSession != null &&
                        (state.value == CameraCaptureState.RUNNING || state.value == CameraCaptureState.PAUSED)
                    if (videoSession != null) {
                        val wasPaused = state.value == CameraCaptureState.PAUSED
                        // Only a restart occupies reconfigureOperation, which blocks further
                        // config changes until the restart resolves.
                        val operation = if (restartCapture) beginReconfigureOperation(sourceGeneration) else null
                        val commandGeneration = this.captureCommandGeneration
                        val completion = CompletableFuture<Unit>()
                        // Published before the asynchronous chain starts, so a call made while
                        // this configuration is still running sees its state rather than the
                        // previous one.
                        sessionConfigurationCompletion = completion
                        // After a failure the processor configuration may not have reached the
                        // session, so it is applied again before the output config.
                        val prepared = if (completedExceptionally) applyProcessorConfiguration()
                        else CompletableFuture.completedFuture(Unit)
                        prepared.thenCompose {
                            enqueueShared(videoSession, "setOutputConfig:reconfigure") {
                                val outputConfig = outputConfig()
                                videoSession.applyOutputConfig(outputConfig)
                            }
                        }.whenComplete { _, error ->
                            if (this.videoSession === videoSession && this.captureCommandGeneration == commandGeneration) {
                                if (error == null && restartCapture) {
                                    val selectedSpec = this.selectedSpec
                                    if (selectedSpec != null) {
                                        // Reselecting the remembered source restarts capture with
                                        // the new output config.
                                        selectSharedSource(selectedSpec, commandGeneration).whenComplete { _, sourceError ->
                                            val current = reconfigureOperation.get()
                                            if (current != null && current.operation == operation) {
                                                // The slot is cleared only when it still holds this
                                                // entry. The loop retries a failed compareAndSet
                                                // while the slot still holds the same object, so
                                                // another operation stored meanwhile is left alone.
                                                // Success reports COMPLETED with 0; failure reports
                                                // FAILED with -1.
                                                do {
                                                    if (reconfigureOperation.compareAndSet(current, null)) {
                                                        finishOperation(
                                                            current.operation,
                                                            if (sourceError == null) CameraOperationStatus.COMPLETED
                                                            else CameraOperationStatus.FAILED,
                                                            if (sourceError == null) 0 else -1
                                                        )
                                                        break
                                                    }
                                                } while (reconfigureOperation.get() === current)
                                            }
                                            // Capture that was paused before the restart is paused
                                            // again, but only if the session, the command
                                            // generation and the session's current source are all
                                            // unchanged.
                                            if (sourceError == null && wasPaused && this.videoSession === videoSession &&
                                                this.captureCommandGeneration == commandGeneration &&
                                                videoSession.state.value.activeSource == selectedSpec
                                            ) {
                                                pauseCapture()
                                            }
                                            if (sourceError == null) {
                                                completion.complete(Unit)
                                            } else {
                                                completion.completeExceptionally(sourceError)
                                            }
                                        } ?: completion.complete(Unit)
                                    } else {
                                        completion.complete(Unit)
                                    }
                                } else if (error != null) {
                                    // A failed output-config step also fails any pending restart
                                    // operation and clears the slot.
                                    val pending = reconfigureOperation.getAndSet(null)
                                    if (pending != null) {
                                        finishOperation(pending.operation, CameraOperationStatus.FAILED, -1)
                                    }
                                    completion.completeExceptionally(error)
                                } else {
                                    completion.complete(Unit)
                                }
                            } else {
                                completion.completeExceptionally(
                                    VideoSessionException(VideoFailureReason.CANCELLED, "规格配置所属会话已退出")
                                )
                            }
                        }
                    }
                    // Without a restart, the parameter-change notification is sent here
                    // immediately.
                    if (!restartCapture) {
                        notifyCameraParametersChanged()
                    }
                    return 0
                }
                // A camera switch or a pending reconfiguration is in progress.
                return -1
            }
        } finally {
            callbackDispatcher.drain()
        }
    }

    /**
     * Idempotent: only the first call after preview starts logs the stop and notifies listeners.
     */
    internal fun updatePreviewStopped() {
        if (!previewStarted) {
            return
        }
        previewStarted = false
        CameraLog.e(CameraLog.Category.FRAME, component) { "预览帧输出停止" }
        dispatchPreviewEvent { listener -> listener.onStopPreview() }
    }

    /**
     * Installs a frame callback in the GL pipeline only while an async snapshot observer exists;
     * otherwise null is installed, which clears it. The callback runs for every pipeline frame.
     */
    private fun updateSnapshotObserver() {
        val frameCallback: ((VideoTextureFrame) -> Unit)? = if (asyncSnapshotObserver != null) {
            { frame ->
                val asyncSnapshotChannel = asyncSnapshotChannel
                val timestampNs = frame.outputTimeNs
                synchronized(asyncSnapshotChannel.lock) {
                    // 只有存在待处理的快照请求时才接收帧；被覆盖的旧帧计为丢弃。
                    if (asyncSnapshotChannel.pendingRequest.get() != null) {
                        // The snapshot target is still bound on the GL thread: its pixels are read.
                        val pixels = java.nio.ByteBuffer.allocate(frame.width * frame.height * 4)
                        android.opengl.GLES20.glReadPixels(
                            0, 0, frame.width, frame.height,
                            android.opengl.GLES20.GL_RGBA, android.opengl.GLES20.GL_UNSIGNED_BYTE, pixels
                        )
                        val snapshot = CameraFrameSnapshot(
                            frame.width,
                            frame.height,
                            pixels.array(),
                            frame.outputSequence,
                            timestampNs / 1000000L,
                            timestampNs
                        )
                        asyncSnapshotChannel.receivedFrames.incrementAndGet()
                        if (asyncSnapshotChannel.latestFrame.getAndSet(snapshot) != null) {
                            asyncSnapshotChannel.droppedFrames.incrementAndGet()
                        }
                        // Called only after a frame is stored for a pending request.
                        asyncSnapshotChannel.dispatch()
                    }
                }
            }
        } else {
            null
        }
        val glPipeline = this.glPipeline
        if (glPipeline != null) {
            // Snapshot size comes from asyncSnapshotOptions as read now. When glPipeline is null
            // nothing is installed by this call.
            val scale = asyncSnapshotOptions.maxSide.toFloat() / maxOf(config.width, config.height, 1)
            val outputSpec = Size((config.width * scale).toInt().coerceAtLeast(1), (config.height * scale).toInt().coerceAtLeast(1))
            glPipeline.runOnGlThread(false) {
                glPipeline.setAsyncSnapshotObserver(frameCallback, outputSpec)
            }
        }
    }

    /**
     * The id is removed in finally, so it never outlives the block, even when the block throws or
     * the thread is reused.
     */
    private inline fun <T> withProcessingSource(sourceId: String, block: () -> T): T {
        processingSourceId.set(sourceId)
        try {
            return block()
        } finally {
            processingSourceId.remove()
        }
    }

    /**
     * addIfAbsent keeps each handler at most once.
     */
    override fun addCameraEventHandler(handler: ViewCallbacks) {
        cameraEventHandlers.addIfAbsent(handler)
    }

    /**
     * Removing first means re-adding an observer replaces its options instead of duplicating it.
     */
    override fun addFrameObserver(observer: FrameObserver, options: FrameObserverOptions) {
        removeFrameObserver(observer)
        frameObservers.add(FrameObserverRegistration(observer, options))
        CameraLog.e(CameraLog.Category.FRAME, component) {
            "添加帧观察者 observer=$observer, options=$options, total=${frameObservers.size}"
        }
    }

    /**
     * A listener added while capture is RUNNING gets onStartPreview at once; in any other state,
     * including PAUSED, it waits for the next start.
     */
    fun addPreviewListener(listener: PreviewListener) {
        previewListeners.addIfAbsent(listener)
        if (state.value == CameraCaptureState.RUNNING) {
            listener.onStartPreview()
        }
    }

    /**
     * Only CameraPreviewView instances are accepted; anything else fails through
     * CameraChecks.fail. A null view is allowed and binds null.
     */
    override fun bindPreviewAsync(view: View?): PreviewBindResult {
        if (view != null && view !is CameraPreviewView) {
            CameraChecks.fail("预览必须使用本服务创建的 CameraPreviewView")
        }
        val callbackDispatcher = this.callbackDispatcher
        try {
            synchronized(callbackDispatcher.lock) {
                boundPreviewView = view as? CameraPreviewView
                return getPreviewBinding().bindPreview(boundPreviewView)
            }
        } finally {
            callbackDispatcher.drain()
        }
    }

    /**
     * Captures from whichever output the preview binding currently has active; the returned code
     * comes from that binding.
     */
    fun captureCurrentFrame(options: CameraFrameCaptureOptions, callback: FrameCaptureCallback): Int {
        val previewBinding = getPreviewBinding()
        return previewBinding.requestCapture(previewBinding.currentBinding, options, callback)
    }

    /**
     * The new processor and texture flag take effect immediately, then the session is updated
     * asynchronously. On failure they roll back only if no later call changed the revision and the
     * session is the same. Example: call A gets revision 1, call B gets revision 2; if A fails
     * afterwards, B's values stay. The returned future comes from thenApply, so completing it from
     * outside does not complete the internal one.
     */
    override fun configureFramePipelineAsync(
        processor: CameraFrameProcessor?,
        texturePipelineEnabled: Boolean
    ): CompletableFuture<Unit> {
        val completion = CompletableFuture<Unit>()
        val callbackDispatcher = this.callbackDispatcher
        try {
            synchronized(callbackDispatcher.lock) {
                val previousProcessor = frameProcessor
                val previousTextureEnabled = this.texturePipelineEnabled
                val targetSession = videoSession
                val revision = ++processorConfigurationRevision
                frameProcessor = processor
                this.texturePipelineEnabled = texturePipelineEnabled
                // The texture flag is mirrored into config, so later output configs carry it.
                config = config.copy(enableTexturePipeline = texturePipelineEnabled)
                applyProcessorConfiguration()
                    .whenComplete { _, throwable ->
                        try {
                            // The completion may run on any thread, so the lock is taken again
                            // before checking and rolling back.
                            synchronized(callbackDispatcher.lock) {
                                val latest = revision + 1 == processorConfigurationRevision &&
                                    videoSession === targetSession
                                // 被后续配置覆盖或目标会话已更换时不回滚。
                                if (throwable != null) {
                                    if (latest) {
                                        frameProcessor = previousProcessor
                                        this.texturePipelineEnabled = previousTextureEnabled
                                        config = config.copy(enableTexturePipeline = previousTextureEnabled)
                                    }
                                    completion.completeExceptionally(throwable)
                                } else {
                                    completion.complete(Unit)
                                }
                            }
                        } finally {
                            callbackDispatcher.drain()
                        }
                    }
            }
        } finally {
            callbackDispatcher.drain()
        }
        return completion.thenApply { }
    }

    /**
     * Reads two calibration sets from the current device's characteristics and describes their
     * interpolation. With no session, it returns info carrying false, null values and a message
     * instead.
     */
    fun describeWhiteBalanceCalibration(): CameraWhiteBalanceCalibrationInfo {
        val session = getSession()
        if (session != null) {
            val characteristics = session.controls.device.info.characteristics()
            val primary = ColorCalibrationReader.readColorCalibration(characteristics, true)
            val secondary = ColorCalibrationReader.readColorCalibration(characteristics, false)
            return ColorCalibrationInterpolator(primary, secondary).describe()
        }
        return CameraWhiteBalanceCalibrationInfo(false, null, null, null, "当前没有活动的 Camera2 会话")
    }

    /**
     * Returns whatever startCapture or stopCapture returns.
     */
    fun enableLocalVideoCapture(enable: Boolean): Int {
        if (enable) {
            return startCapture()
        }
        return stopCapture()
    }

    /**
     * Null when there is no active session.
     */
    fun getAwbBaseline(): CameraAwbBaseline? {
        val session = getSession()
        if (session != null) {
            return session.controls.awbBaseline
        }
        return null
    }

    /**
     * Returns the stored normalized value when available. Otherwise the compensation index is
     * mapped into [0, 1] over the device range, with a missing index treated as 0. Example: range
     * -12..12 and index 6 give (6 + 12) / 24 = 0.75. Without a session it returns 0.
     */
    override fun getCameraExposureCompensation(): Float {
        val session = getSession()
        if (session != null) {
            val exposure = session.controls.exposure
            val snapshot = exposure.controlSnapshot()
            if (snapshot.hasNormalizedCompensation) {
                return snapshot.normalizedCompensation
            }
            val characteristics = exposure.device.info.characteristics()
            val range = characteristics?.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE)
            val lower: Int? = range?.lower
            val upper: Int? = range?.upper
            val index = exposure.compensationIndex
            var normalized: Float? = null
            // 把当前补偿档位换算为 [0, 1]；无法换算时返回 -3。
            if (lower != null && upper != null && upper > lower) {
                val value = index ?: 0
                if (value <= upper && lower <= value) {
                    normalized = ((value.toDouble() - lower) / (upper.toDouble() - lower)).toFloat()
                }
            }
            if (normalized != null) {
                return normalized
            }
            return -3.0f
        }
        return 0.0f
    }

    /**
     * A positive manual duration wins; otherwise the duration reported in the control snapshot is
     * returned. Without a session it returns 0.
     */
    override fun getCameraExposureDuration(): Float {
        val session = getSession()
        if (session != null) {
            val exposure = session.controls.exposure
            val manualDuration = exposure.manualExposureDuration
            return manualDuration.takeIf { it > 0.0f } ?: exposure.controlSnapshot().exposureDuration
        }
        return 0.0f
    }

    /**
     * Read from the control capabilities, not from the current session directly.
     */
    override fun getCameraExposureDurationRange(): CameraValueRange {
        return controlCapabilities.exposureDurationRange
    }

    /**
     * A positive manual ISO wins; otherwise the ISO from the control snapshot is returned. Without
     * a session it returns 0.
     */
    override fun getCameraExposureIso(): Float {
        val session = getSession()
        if (session != null) {
            val exposure = session.controls.exposure
            val manualIso = exposure.manualIso
            return manualIso.takeIf { it > 0.0f } ?: exposure.controlSnapshot().iso
        }
        return 0.0f
    }

    /**
     * This goes through controlCapabilities, so with no session it is the default isoRange of the
     * fallback capabilities.
     */
    override val cameraExposureIsoRange: CameraValueRange
        get() = controlCapabilities.exposureIsoRange

    /**
     * Returns AUTO both when there is no session and when the session reports no exposure mode.
     */
    val cameraExposureMode: CameraExposureMode
        get() {
            val session = getSession()
            if (session != null) {
                val mode = session.controls.exposure.currentValues().exposureMode
                if (mode != null) {
                    return mode
                }
            }
            return CameraExposureMode.AUTO
        }

    /**
     * Returns CONTINUOUS_AUTO both when there is no session and when the session reports no focus
     * mode.
     */
    val cameraFocusMode: CameraFocusMode
        get() {
            val session = getSession()
            if (session != null) {
                val mode = session.controls.focusMode()
                if (mode != null) {
                    return mode
                }
            }
            return CameraFocusMode.CONTINUOUS_AUTO
        }

    /**
     * Returns 0 with no session. A manual position of, for example, 0.0 is ignored and the live
     * value from values is returned instead.
     */
    override val cameraLensPosition: Float
        get() {
            val session = getSession() ?: return 0.0f
            val controller = session.controls
            // A manual lens position only counts when it is positive.
            val manualPosition = controller.manualLensPosition.takeIf { it > 0.0f }
            if (manualPosition != null) {
                return manualPosition
            }
            return controller.values.get().lensPosition
        }

    /**
     * Enumerates lenses through the context recorded by getPreviewView, not through the session,
     * so it works even before a session exists.
     */
    val cameraLenses: List<CameraLensInfo>
        get() {
            val boundContext = this.boundContext ?: return emptyList()
            return CameraLensEnumerator.listCameras(boundContext)
        }

    /**
     * With no session, the fallback zoom range is 1.0 to 1.0, so this returns 1.0.
     */
    override val cameraMaxZoomFactor: Float
        get() = controlCapabilities.zoomRange.upper

    /**
     * Returns the live color temperature only when the capability is supported and the value is
     * above 0, for example 5000.0. Otherwise it returns -3.0.
     */
    override val cameraTemperature: Float
        get() {
            val session = getSession()
            if (session != null) {
                val controller = session.controls
                val capabilities = controller.capabilities()
                val values = controller.values
                if (capabilities.temperatureSupported && values.get().colorTemperature > 0.0f) {
                    return values.get().colorTemperature
                }
            }
            // Sentinel for "temperature not available".
            return -3.0f
        }

    /**
     * Returns 1.0 when there is no session, which matches the fallback zoom range.
     */
    override val cameraZoomFactor: Float
        get() {
            val session = getSession() ?: return 1.0f
            return session.controls.values.get().zoomFactor
        }

    val captureFormat: CameraCaptureFormat
        get() = _captureFormat.value ?: CameraCaptureFormat(config.width, config.height, config.fps)

    /**
     * With no session, this returns default capabilities whose zoom range is pinned to 1.0, so
     * zoom queries see no zoom ability.
     */
    override val controlCapabilities: CameraControlCapabilities
        get() {
            val session = getSession()
            if (session != null) {
                return session.controls.capabilities()
            }
            return CameraControlCapabilities(zoomRange = CameraValueRange(1.0f, 1.0f))
        }

    override val controlState: StateFlow<CameraControlState>
        get() = _controlState

    /**
     * Copies the controller's control state and replaces lastRequest with the one stored in the
     * controller's values. With no session, it returns a default state.
     */
    override val controlStateSnapshot: CameraControlState
        get() {
            val session = getSession() ?: return CameraControlState()
            val controller = session.controls
            return controller.controlState.copy(lastRequest = controller.values.get().lastRequest)
        }

    val controls: CameraControl
        get() = this

    /**
     * Blocks the caller until the preview binding delivers a frame or the wait times out.
     */
    override fun getCurrentFrameBitmap(): Bitmap? {
            val previewBinding = getPreviewBinding()
            // Blocking capture is only allowed off the UI thread and off any GL thread.
            if (!android.os.Looper.getMainLooper().isCurrentThread &&
                EGL14.eglGetCurrentContext() == EGL14.EGL_NO_CONTEXT
            ) {
                // The future turns the asynchronous capture callback into a value that the calling
                // thread can wait for.
                val future = CompletableFuture<Bitmap?>()
                val options = CameraFrameCaptureOptions(750L)
                previewBinding.requestCapture(previewBinding.currentBinding, options) { result ->
                    future.complete(result.bitmap)
                }
                try {
                    // Waits at most 800 ms. A timeout or failure falls through to the catch blocks
                    // and the method returns null.
                    return future.get(800L, TimeUnit.MILLISECONDS)
                } catch (e: InterruptedException) {
                    // No caller will receive a bitmap that arrives after an interrupt, so a
                    // completion action recycles it. The interrupt flag is then restored for the
                    // caller.
                    future.whenComplete { bitmap, _ -> bitmap?.recycle() }
                    Thread.currentThread().interrupt()
                } catch (e: Exception) {
                    // Timeout and execution failures get the same late-bitmap recycling, and no
                    // interrupt flag is restored.
                    future.whenComplete { bitmap, _ -> bitmap?.recycle() }
                }
                return null
            }
            // When called on the UI thread or with a current EGL context, this only logs a warning
            // and returns null, without requesting a capture.
            DebugLog.warn("\u540c\u6b65\u622a\u56fe\u4ec5\u5141\u8bb8\u540e\u53f0\u975e GL \u5de5\u4f5c\u7ebf\u7a0b\uff1bUI/GL \u8bf7\u4f7f\u7528 captureVisibleFrame")
            return null
        }

    /**
     * Returns null with no session. Otherwise it first builds a base report from session data with
     * a disabled texture pipeline and an empty async snapshot, then swaps in live values from this
     * service.
     */
    override val debugInfo: CameraCaptureDebugInfo?
        get() {
            val session = getSession() ?: return null
            val previewState = session.preview.state
            val previewSize = session.previewSize
            val outputSize = session.outputSize
            val supportedSizes = session.supportedPreviewSizes
            val formatSupport = session.videoFormatSupport(session.config.width, session.config.height, session.config.fps)
            val fpsRange = session.fpsRange
            val surface = previewState.surface
            val surfaceValid = surface != null && surface.isValid
            val cameraId = session.cameraInfo().cameraId
            // Maps the session's facing code 0, 1 and 2 to labels, and any other code to
            // "unknown".
            val facing = when (session.lensFacing()) {
                0 -> "front"
                1 -> "back"
                2 -> "external"
                else -> "unknown"
            }
            val yuvOutput = session.yuvOutput
            // YUV output counts as active when a frame listener is attached or the session's frame
            // output is active.
            val yuvActive = yuvOutput.frameListener != null || session.frameOutputActive
            val sizeLabels = supportedSizes.map { "${it.width}x${it.height}" }
            // A missing format catalog yields empty lists here and for highSpeedFormats.
            val supportedFormats = session.formatCatalog()?.standardFormats?.value ?: emptyList()
            val highSpeedFormats = session.formatCatalog()?.highSpeedFormats?.value ?: emptyList()
            val yuvDescription = yuvOutput.describe()
            val requestTracker = session.reconfigureTimer
            val storedRequest = requestTracker.state.get()
            // While a reconfiguration is in progress, the live elapsed time is put into a copy;
            // otherwise the stored snapshot is used as is.
            val requestSnapshot = if (CameraFormatReconfigureDiagnostics.isReconfiguring(storedRequest.stage)) {
                storedRequest.copy(elapsedMs = requestTracker.elapsed())
            } else {
                storedRequest
            }
            val baseInfo = CameraCaptureDebugInfo(
                previewState.viewWidth,
                previewState.viewHeight,
                previewState.surfaceWidth,
                previewState.surfaceHeight,
                surfaceValid,
                cameraId,
                previewSize?.width ?: 0,
                previewSize?.height ?: 0,
                previewSize?.width ?: 0,
                previewSize?.height ?: 0,
                outputSize?.width ?: 0,
                outputSize?.height ?: 0,
                session.sensorOrientation,
                previewState.displayRotation,
                facing,
                previewState.scaleMode,
                session.config.width,
                session.config.height,
                session.config.fps,
                session.config.bitrate,
                session.failureCount == 0,
                session.config.orientation,
                formatSupport.status,
                session.videoFormat,
                fpsRange?.lower ?: 0,
                fpsRange?.upper ?: 0,
                session.repeatingRequestActive,
                session.previewSurfaceAttached,
                session.captureSurfaceAttached,
                session.captureSurfaceAttached,
                false,
                yuvActive,
                sizeLabels,
                supportedFormats,
                highSpeedFormats,
                yuvOutput.outputWidth,
                yuvOutput.outputHeight,
                yuvOutput.maxImages,
                yuvOutput.outputMode,
                yuvOutput.frameCount,
                yuvDescription,
                yuvOutput.captureStats,
                yuvOutput.convertStats,
                yuvOutput.deliveryStats,
                CameraTexturePipelineDebugInfo(enabled = false, frameOutputActive = session.frameOutputActive),
                CameraAsyncFrameSnapshotDebugInfo(),
                requestSnapshot,
            )
            // Both frames are read once into locals, so every field below comes from the same
            // frame even if the volatile fields change meanwhile.
            val latestRaw = this.latestRaw
            val latestOutput = this.latestOutput
            val pipelineSnapshot = glPipeline?.snapshot()
            val asyncSnapshot = asyncSnapshotChannel.debugInfo()
            // Timestamps are converted from ns to ms by dividing by 1000000, so 33000000 ns
            // becomes 33 ms, and they are 0 when no frame exists yet.
            val texturePipeline = CameraTexturePipelineDebugInfo(
                enabled = texturePipelineEnabled,
                running = state.value == CameraCaptureState.RUNNING,
                configWidth = config.width,
                configHeight = config.height,
                rawWidth = latestRaw?.width ?: 0,
                outputWidth = latestOutput?.width ?: 0,
                outputHeight = latestOutput?.height ?: 0,
                processedFrameCount = pipelineSnapshot?.outputFrames ?: 0L,
                droppedFrameCount = pipelineSnapshot?.droppedFrames ?: 0L,
                inputFps = inputRate.snapshot().fps,
                outputFps = outputRate.snapshot().fps,
                lastOutputTimestampMs = latestOutput?.sourceIdentity?.let { it.timestampNs / 1000000L } ?: 0L,
                lastOutputTimestampNs = latestOutput?.sourceIdentity?.timestampNs ?: 0L,
                processorAttached = this.texturePipelineEnabled && this.frameProcessor != null,
                // A failing processor query is reported as active.
                frameOutputActive = if (this.texturePipelineEnabled) {
                    runCatching { this.frameProcessor?.isReady() == true }.getOrDefault(true)
                } else {
                    false
                },
                previewOutputEnabled = previewOutputEnabled,
                processedOutputMirrorEnabled = processedOutputMirrorEnabled,
                stageTimings = pipelineTimings(pipelineSnapshot),
                lastError = pipelineSnapshot?.lastError,
            )
            // Only the texture pipeline and async snapshot parts are replaced. Every other field
            // keeps the session values captured above.
            return baseInfo.copy(texturePipeline = texturePipeline, asyncSnapshot = asyncSnapshot)
        }

    /**
     * Empty when there is no session or no format catalog.
     */
    val highSpeedVideoFormats: List<FrameData>
        get() {
            val session = getSession() ?: return emptyList()
            return session.formatCatalog()?.highSpeedFormats?.value ?: emptyList()
        }

    /**
     * Returns null with no session. Otherwise it takes the session's performance info and
     * overrides state, texture pipeline figures and async snapshot with this service's values.
     */
    override val performanceInfo: CameraCapturePerformanceInfo?
        get() {
            val session = getSession() ?: return null
            val performanceInfo = session.performanceInfo()
            val pipelineSnapshot = glPipeline?.snapshot()
            val currentState = state.value
            val asyncSnapshot = asyncSnapshotChannel.debugInfo()
            val texturePipeline = CameraTexturePipelinePerformanceInfo(
                enabled = texturePipelineEnabled,
                running = state.value == CameraCaptureState.RUNNING,
                inputRate = inputRate.snapshot(),
                inputFrameCount = pipelineSnapshot?.sourceFrames ?: 0L,
                outputRate = outputRate.snapshot(),
                outputFrameCount = pipelineSnapshot?.outputFrames ?: 0L,
                stageTimings = pipelineTimings(pipelineSnapshot),
            )
            return performanceInfo.copy(
                state = currentState,
                texturePipeline = texturePipeline,
                asyncSnapshot = asyncSnapshot,
            )
        }

    val pipeline: FrameObserverHost
        get() = this

    /**
     * Stores the application context, or the given context when that is null, and builds a new
     * CameraPreviewView from the given context on every call.
     */
    override fun getPreviewView(context: Context): View {
        CameraLog.info(CameraLog.Category.API, component) { "getPreviewView" }
        val applicationContext = context.applicationContext
        boundContext = applicationContext ?: context
        return CameraPreviewView(context)
    }

    override val sourceState: StateFlow<VideoSessionSnapshot>
        get() = _sourceState

    override val state: StateFlow<CameraCaptureState>
        get() = _state

    /**
     * Empty when there is no session or no format catalog.
     */
    val supportedVideoFormats: List<FrameData>
        get() {
            val session = getSession() ?: return emptyList()
            return session.formatCatalog()?.standardFormats?.value ?: emptyList()
        }

    /**
     * Non-positive sizes yield an empty list. For example, formats 1920x1080 at 60, 30 and 30 fps
     * give [30, 60]: deduplicated and sorted ascending.
     */
    fun getSupportedVideoFps(width: Int, height: Int): List<Int> {
        if (width > 0 && height > 0) {
            val session = getSession() ?: return emptyList()
            val formatCatalog = session.formatCatalog() ?: return emptyList()
            return formatCatalog.standardFormats.value.asSequence()
                .filter { it.width == width && it.height == height }
                .map { it.fps }
                .distinct()
                .sorted()
                .toList()
        }
        return emptyList()
    }

    /**
     * Read straight from config, so it throws if config is not yet assigned.
     */
    override val videoCaptureOrientation: CameraCaptureOrientation
        get() = config.orientation

    val videoCaptureParameters: CameraVideoParameters
        get() = _videoParameters.value ?: CameraVideoParameters.from(config)

    /**
     * Null when no video session is set, even if a camera session exists.
     */
    override val videoDiagnostics: VideoRuntimeDiagnostics?
        get() = videoSession?.diagnostics()

    /**
     * Arguments are checked before the session, so fps 0 with no session returns INVALID_ARGUMENT
     * and not CAMERA_UNAVAILABLE.
     */
    override fun getVideoFormatSupport(width: Int, height: Int, fps: Int): VideoFormatSupport {
        if (width > 0 && height > 0 && fps > 0) {
            val session = getSession()
            if (session != null) {
                return session.videoFormatSupport(width, height, fps)
            }
            return VideoFormatSupport(CameraVideoFormatSupportStatus.CAMERA_UNAVAILABLE, null)
        }
        return VideoFormatSupport(CameraVideoFormatSupportStatus.INVALID_ARGUMENT, null)
    }

    /**
     * Holds null until parameters are published; videoCaptureParameters gives a non-null view with
     * a config fallback.
     */
    val videoParameters: StateFlow<CameraVideoParameters?>
        get() = _videoParameters

    val videoParams: IVideoParamsService
        get() = this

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
        // Reads the live control state from the session's controls; returns false when no
        // session exists.
        return session != null && session.controls.controlState.get().faceAutoFocusEnabled
    }

    fun isCameraFaceAutoFocusSupported(): Boolean =
        controlCapabilities.faceAutoFocusSupported

    override val isCameraFocusAndExposureLocked: Boolean get() {
        val laneControl = getSession()?.controls?.controlState ?: return false
        return laneControl.get().focusLocked && laneControl.get().exposureLocked
    }

    override val isCameraOpen: Boolean get() {
        val session = getSession()
        // Open means the session's camera state currently holds a device.
        return session != null && session.deviceController.cameraDevice != null
    }

    override val isCameraSwitching: Boolean get() {
        val selecting = try {
            synchronized(callbackDispatcher.lock) {
                pendingSelection != null
            }
        } finally {
            callbackDispatcher.drain()
        }
        // Switching is reported if any one of three signals is set: a pending selection, a queued
        // switch operation, or a source state of SWITCHING.
        return selecting || pendingSwitchOperation.get() != null || _sourceState.value.state == VideoSessionState.SWITCHING
    }

    override val isCameraTorchOpen: Boolean get() {
        val session = getSession()
        return session != null && session.controls.controlState.get().torchOn
    }

    override val isCameraTorchSupported: Boolean get() =
        controlCapabilities.torchSupported

    override val isCameraZoomSupported: Boolean get() = controlCapabilities.zoomSupported

    // When a thread-local source id is set, the answer comes only from that candidate: for an id
    // missing from candidates the result is false and the session is not consulted. The session
    // decides only when no id is set.
    override val isFrontCamera: Boolean get() = processingSourceId.get()?.let {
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
        if (state.value == CameraCaptureState.STARTING || reconfigureOperation.get() != null) return -1
        val session = getSession()
        var result = -2
        if (session != null) {
            synchronized(session.stateLock) {
                val captureSession = session.generationController.session
                if (captureSession != null) {
                    result = if (session.paused) {
                        0
                    } else {
                        try {
                            // The repeating request is stopped first, so capturePaused and the
                            // PAUSED state are recorded only if stopping succeeds.
                            captureSession.stopRepeating()
                            session.paused = true
                            session.generationController.onRepeatingStopped(captureSession)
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
                    state = VideoSessionState.STOPPING, cleanupPending = true)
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
            activeResources.cameraSource?.release()?.thenApply { } ?: CompletableFuture.completedFuture(Unit)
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

    override fun removeCameraEventHandler(handler: ViewCallbacks) {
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
                val captureSession = session.generationController.session
                if (captureSession != null) {
                    val requestBuilder = session.requestBuilder
                    if (requestBuilder != null) {
                        val handler = session.handler
                        if (handler != null) {
                            // Restarts even when not paused if the session state is anything but
                            // RUNNING.
                            if (session.paused || session.state != CameraCaptureState.RUNNING) {
                                // Preset so either exception path leaves -1.
                                result = -1
                                try {
                                    // The paused flag is cleared before setRepeatingRequest; if
                                    // that call throws, the flag stays false and the state becomes
                                    // ERROR.
                                    session.paused = false
                                    session.generationController.onRepeatingResumed()
                                    // Restart frame-rate statistics for the resumed stream.
                                    val frameCounter = session.frameRateCounter
                                    synchronized(frameCounter) {
                                        frameCounter.reset()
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
                                    val generation = session.generationController.generation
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
        if (result == 0 && _sourceState.value.state == VideoSessionState.RUNNING) {
            _state.value = CameraCaptureState.RUNNING
        }
        KLog.i(CameraLog.Category.API.tag, CameraLog.d(component, "resumeCapture result=$result"))
        return result
    }

    /**
     * Checks run in a fixed order, so the first failing one picks the code: no session -2, stop
     * pending -5, switch or reconfigure in progress -1, no camera with that facing -2. An active
     * session gets an asynchronous switch; otherwise the standby source is rebuilt synchronously.
     */
    override fun selectCamera(front: Boolean): Int {
        return try {
            synchronized(callbackDispatcher.lock) {
                if (videoSession == null) return -2
                if (captureStopPending()) return -5
                if (isCameraSwitching || reconfigureOperation.get() != null) return -1
                val spec = cameraSpec(front) ?: return -2
                // Asking for the camera that is already running is a no-op that returns 0, with no
                // event and no new source.
                if (_sourceState.value.requestedSource == spec && state.value == CameraCaptureState.RUNNING) return 0
                // Any session state other than IDLE or STOPPED counts as live, so the switch must
                // go through an operation instead of swapping sources directly.
                if (_sourceState.value.state !in listOf(VideoSessionState.IDLE, VideoSessionState.STOPPED)) {
                    val operation = createOperation(CameraOperationType.CAMERA_SWITCH, sourceGeneration, front)
                    // The operation is created before the CAS; if the CAS loses, that operation is
                    // dropped and never started.
                    if (!pendingSwitchOperation.compareAndSet(null, operation)) return -1
                    startOperation(operation)
                    dispatchCameraEvent { it.onCameraSwitchStarted(front) }
                    // The future is discarded. 0 here only means the switch was started, not that
                    // it finished.
                    return selectSharedSource(spec, negotiateCameraSwitch = true).let { 0 }
                }
                // Idle path: config, selectedSpec, standby camera and standby config are all
                // updated under the lock, so they describe the same camera afterwards.
                config = config.copy(isFrontCamera = front)
                selectedSpec = spec
                standbySwitchFormatPending = true
                // Releasing the old standby source first avoids two standby sources existing at
                // once.
                standbyCamera?.release()
                // checkNotNull throws IllegalStateException when no context is bound. The finally
                // block still drains pending callbacks.
                standbyCamera = newCameraSource(checkNotNull(boundContext), spec, sourceGeneration)
                standbyConfig = config
                cameraSource = standbyCamera
                0
            }
        } finally {
            callbackDispatcher.drain()
        }
    }

    /**
     * Same flow as selectCamera, but the camera is named by id. A missing context is checked first
     * and reported as -2 instead of throwing.
     */
    override fun selectCameraById(cameraId: String): Int {
        return try {
            synchronized(callbackDispatcher.lock) {
                val packageContext = boundContext ?: return -2
                if (videoSession == null) return -2
                if (captureStopPending()) return -5
                if (isCameraSwitching || reconfigureOperation.get() != null) return -1
                val spec = VideoSource.Camera2Source(cameraId)
                if (_sourceState.value.requestedSource == spec && state.value == CameraCaptureState.RUNNING) return 0
                // Facing is looked up from the id, so config.isFrontCamera and the
                // onCameraSwitchStarted argument match the chosen camera.
                val front = CameraLensEnumerator.isFrontCamera(packageContext, cameraId)
                if (_sourceState.value.state !in listOf(VideoSessionState.IDLE, VideoSessionState.STOPPED)) {
                    val operation = createOperation(CameraOperationType.CAMERA_SWITCH, sourceGeneration, front)
                    if (!pendingSwitchOperation.compareAndSet(null, operation)) return -1
                    startOperation(operation)
                    dispatchCameraEvent { it.onCameraSwitchStarted(front) }
                    return selectSharedSource(spec, negotiateCameraSwitch = true).let { 0 }
                }
                config = config.copy(isFrontCamera = front)
                selectedSpec = spec
                standbySwitchFormatPending = true
                standbyCamera?.release()
                standbyCamera = newCameraSource(packageContext, spec, sourceGeneration)
                standbyConfig = config
                cameraSource = standbyCamera
                0
            }
        } finally {
            callbackDispatcher.drain()
        }
    }

    /**
     * Reports failure through an exceptionally completed future rather than a return code. Unlike
     * the camera selectors, it does not check isCameraSwitching here and leaves that to
     * selectSharedSource.
     */
    override fun selectVideoSource(spec: VideoSource): CompletableFuture<Unit> {
        return try {
            synchronized(callbackDispatcher.lock) {
                CameraLog.log(CameraLog.Category.API, component) { "selectVideoSource $spec" }
                if (videoSession == null) {
                    return@synchronized CompletableFuture<Unit>().also {
                        it.completeExceptionally(
                            VideoSessionException(
                                VideoFailureReason.OPEN_FAILED,
                                "请先初始化视频会话"
                            )
                        )
                    }
                }
                // A pending stop and an active reconfiguration are both reported as
                // VideoFailureReason.BUSY.
                if (captureStopPending() || reconfigureOperation.get() != null) {
                    return@synchronized CompletableFuture<Unit>().also {
                        it.completeExceptionally(
                            VideoSessionException(
                                VideoFailureReason.BUSY,
                                "正在停止或重配采集规格"
                            )
                        )
                    }
                }
                selectSharedSource(spec).thenApply { }
            }
        } finally {
            callbackDispatcher.drain()
        }
    }

    /**
     * Installing a non-null observer requires that no old camera resources are still retiring.
     * Passing null is always accepted and only updates the target and options.
     */
    fun setAsyncFrameSnapshotObserver(
        observer: AsyncFrameSnapshotObserver?,
        options: AsyncSnapshotOptions,
    ) {
        try {
            synchronized(callbackDispatcher.lock) {
                if (observer != null) {
                    check(retiringResources == null) { "旧相机资源尚未确认退出，不能启动截图回调线程" }
                    releaseCompletion = null
                }
                // Clamps every option. For example, maxSide 4000 becomes 1080 and 8 becomes 16,
                // cadence 30 ms becomes 100 ms, and a queue limit of 0 becomes 1.
                val boundedOptions = AsyncSnapshotOptions(
                    options.maxSide.coerceIn(16, 1080),
                    options.cadenceMs.coerceAtLeast(100L),
                    options.maxQueuedFrames.coerceAtLeast(1L)
                )
                // The fields are set before the channel and updateSnapshotObserver, so both see
                // the new observer and options.
                asyncSnapshotObserver = observer
                asyncSnapshotOptions = boundedOptions
                asyncSnapshotChannel.setSnapshotTarget(observer, boundedOptions)
                updateSnapshotObserver()
            }
        } finally {
            callbackDispatcher.drain()
        }
    }

    /**
     * position is normalized: 0 maps to 0 diopters (infinity) and 1 maps to the device's closest
     * focus. Values outside 0..1 give -4; a camera without a positive minimum focus distance gives
     * -3.
     */
    override fun setCameraLensPosition(position: Float): Int {
        val cameraSession = getSession() ?: return -2
        val controller = cameraSession.controls
        val logScope = controller.logger
        KLog.i(logScope.category.tag, CameraLog.format(logScope.component, "设置手动镜头位置 normalized=$position"))
        if (position !in 0f..1f) {
            return -4
        }
        val minimumFocusDistance = controller.characteristicsHolder.source.cameraCharacteristics()
            ?.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE)
        // A missing or zero LENS_INFO_MINIMUM_FOCUS_DISTANCE means the lens cannot be focused
        // manually.
        if (minimumFocusDistance == null || minimumFocusDistance <= 0f) {
            return -3
        }
        // The position is stored and AF state is marked locked and MANUAL before the request, and
        // the request reads the position back from settingsRef.
        controller.settingsRef.updateAndGet { it.copy(manualFocusPosition = position) }
        controller.setAfLockState(true)
        controller.setFocusModeState(CameraFocusMode.MANUAL)
        // Focus distance is position times the minimum focus distance in diopters. Example:
        // minimum 10, position 0.5 gives 5 diopters. If characteristics vanish before the lambda
        // runs, it falls back to 0, which is infinity.
        return controller.afRequestRunner { builder ->
            val minimumDistance = controller.characteristicsHolder.source.cameraCharacteristics()
                ?.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE) ?: 0f
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF)
            builder.set(
                CaptureRequest.LENS_FOCUS_DISTANCE,
                controller.settingsRef.get().manualFocusPosition * minimumDistance
            )
        }
    }

    override fun setCameraExposureLocked(lock: Boolean): Int {
        return getSession()?.controls?.setAeLock(lock) ?: -2
    }

    /**
     * Unlocking while a colour temperature, pending temperature vector or AWB preset is in use
     * restores auto white balance through restoreAutoWhiteBalance and returns that result,
     * skipping the plain unlock.
     */
    override fun setCameraAwbLocked(lock: Boolean): Int {
        val controller = getSession()?.controls ?: return -2
        val logScope = controller.logger
        CameraLog.log(logScope.category, logScope.component) { "setCameraAwbLocked lock=$lock" }
        if (!lock) {
            val usesAwbPreset = controller.settingsRef.get().temperatureConfigured ||
                    controller.pendingTemperatureVector != null ||
                    controller.settingsRef.get().awbPresetMode != null
            if (usesAwbPreset) {
                return controller.restoreAutoWhiteBalance()
            }
        }
        // Checked only after the unlock shortcut, so restoring from a preset does not depend on
        // AWB lock support.
        if (!controller.buildConfigSnapshot().awbLockSupported) {
            return -3
        }
        controller.settingsRef.updateAndGet { it.copy(awbLocked = lock) }
        return controller.afRequestRunner { builder -> builder.set(CaptureRequest.CONTROL_AWB_LOCK, lock) }
    }

    /**
     * Both locks are always attempted, even if the first fails. On failure the smaller code wins;
     * for example, AF 0 and AE -3 give -3.
     */
    override fun setCameraFocusAndExposureLocked(lock: Boolean): Int {
        val controller = getSession()?.controls ?: return -2
        val logScope = controller.logger
        KLog.i(logScope.category.tag, CameraLog.format(logScope.component, "同时设置对焦与曝光锁定 lock=$lock"))
        val afResult = controller.setAfLock(lock)
        val aeResult = controller.setAeLock(lock)
        return if (afResult == 0 && aeResult == 0) {
            0
        } else {
            minOf(afResult, aeResult)
        }
    }

    override fun setCameraFocusLocked(lock: Boolean): Int {
        return getSession()?.controls?.setAfLock(lock) ?: -2
    }

    /**
     * Maps 0..1 linearly onto the device's integer compensation range. Example: range -12..12 and
     * 0.75 give -12 + round(24 × 0.75) = 6, and 0.5 gives 0.
     */
    override fun setCameraExposureCompensation(compensation: Float): Int {
        val cameraSession = getSession() ?: return -2
        val exposure = cameraSession.controls.exposure
        val updateSettings = exposure.updateSettings
        val logScope = exposure.logger
        KLog.i(logScope.category.tag, CameraLog.format(logScope.component, "设置曝光补偿 normalized=$compensation"))
        if (compensation !in 0f..1f) {
            return -4
        }
        val range = exposure.characteristicsHolder.source.cameraCharacteristics()
            ?.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE)
        // A missing or single-value range leaves nothing to map onto, so -3.
        if (range == null || range.upper <= range.lower) {
            return -3
        }
        updateSettings { it.copy(exposureCompensation = compensation) }
        // Clearing manualExposure keeps auto exposure running so that the compensation takes
        // effect.
        updateSettings { it.copy(manualExposure = false) }
        return exposure.requestRunner { builder ->
            builder.set(
                CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION,
                range.lower + ((range.upper - range.lower) * compensation).roundToInt()
            )
        }
    }

    /**
     * The range is checked before the value: a degenerate range gives -3 and a value outside it
     * gives -4. Both bounds are inclusive. On success, the duration and manual flag are stored,
     * and the mode switch to MANUAL applies them.
     */
    override fun setCameraExposureDuration(durationSeconds: Float): Int {
        val cameraSession = getSession() ?: return -2
        val exposure = cameraSession.controls.exposure
        val logScope = exposure.logger
        val updateSettings = exposure.updateSettings
        KLog.i(logScope.category.tag, CameraLog.format(logScope.component, "设置曝光时长 seconds=$durationSeconds"))
        val durationRange = exposure.capabilitiesProvider().exposureTimeRange
        val upper = durationRange.upper
        val lower = durationRange.lower
        if (!(upper > lower)) {
            return -3
        }
        if (durationSeconds < lower || durationSeconds > upper) {
            return -4
        }
        updateSettings { it.copy(exposureDurationSeconds = durationSeconds) }
        updateSettings { it.copy(manualExposureDuration = true) }
        return exposure.setExposureMode(CameraExposureMode.MANUAL)
    }

    /**
     * Validates the same way as setCameraExposureDuration, against the ISO range: -3 for a
     * degenerate range, -4 for a value outside inclusive bounds. Then it stores the ISO, enables
     * it, and applies it through MANUAL exposure mode.
     */
    override fun setCameraExposureIso(iso: Float): Int {
        val cameraSession = getSession() ?: return -2
        val exposure = cameraSession.controls.exposure
        val logScope = exposure.logger
        val updateSettings = exposure.updateSettings
        KLog.i(logScope.category.tag, CameraLog.format(logScope.component, "设置手动 ISO iso=$iso"))
        val isoRange = exposure.capabilitiesProvider().isoRange
        val upper = isoRange.upper
        val lower = isoRange.lower
        if (!(upper > lower)) {
            return -3
        }
        if (iso < lower || iso > upper) {
            return -4
        }
        updateSettings { it.copy(manualIso = iso) }
        updateSettings { it.copy(manualIsoEnabled = true) }
        return exposure.setExposureMode(CameraExposureMode.MANUAL)
    }

    fun setCameraExposureMode(mode: CameraExposureMode): Int {
        val cameraSession = getSession() ?: return -2
        return cameraSession.controls.exposure.setExposureMode(mode)
    }

    /**
     * Normalized 0..1 coordinates are turned into a sensor metering rectangle. A null rectangle
     * counts as unsupported. The AE region is applied first, then a trigger request with AE
     * precapture start. The region callback fires only if the trigger succeeds.
     */
    fun setCameraExposurePoint(posX: Float, posY: Float): Int {
        val controller = getSession()?.controls ?: return -2
        val logScope = controller.logger
        KLog.i(logScope.category.tag, CameraLog.format(logScope.component, "设置测光点 normalized=($posX,$posY)"))
        if (posX !in 0f..1f || posY !in 0f..1f) {
            return -4
        }
        if (!controller.buildConfigSnapshot().exposurePointSupported) {
            return -3
        }
        val rectangle = controller.meteringRectangleAt(posX, posY) ?: return -3
        val point = posX to posY
        // The point is stored before either request, so it stays recorded even when a later
        // request fails.
        controller.settingsRef.updateAndGet { it.copy(exposurePoint = point) }
        val applyResult = controller.afRequestRunner { builder ->
            builder.set(CaptureRequest.CONTROL_AE_REGIONS, arrayOf(rectangle))
        }
        if (applyResult != 0) {
            return applyResult
        }
        val triggerResult = controller.triggerRequestRunner { builder ->
            builder.set(CaptureRequest.CONTROL_AE_REGIONS, arrayOf(rectangle))
            builder.set(
                CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START
            )
        }
        if (triggerResult == 0) {
            KLog.d(logScope.category.tag, CameraLog.format(logScope.component, "测光区域已应用 sensorRect=${rectangle.rect}"))
            // Receives a copy of the rectangle's Rect, not the instance held by the metering
            // rectangle.
            controller.onMeteringRegionApplied(Rect(rectangle.rect))
        }
        return triggerResult
    }

    /**
     * Resets focus to continuous auto, clears any held focus, lock, point and timing state, and
     * sets face detection to SIMPLE or OFF. It then sends an AF trigger cancel so that a running
     * single-shot focus does not linger.
     */
    fun setCameraFaceAutoFocusEnabled(enabled: Boolean): Int {
        val controller = getSession()?.controls ?: return -2
        val logScope = controller.logger
        KLog.i(logScope.category.tag, CameraLog.format(logScope.component, "设置人脸自动对焦 enabled=$enabled"))
        if (!controller.buildConfigSnapshot().faceDetectSupported) {
            return -3
        }
        // Stored before the request is applied, so a failing request still leaves the new flag in
        // settings.
        controller.settingsRef.updateAndGet { it.copy(faceAutoFocusEnabled = enabled) }
        controller.setFocusModeState(CameraFocusMode.CONTINUOUS_AUTO)
        controller.setFocusHeld(false)
        controller.setAfLockState(false)
        controller.setFocusPointState(null)
        controller.activeFocusRequest = null
        controller.focusStartedAt = 0L
        controller.focusCompletedAt = 0L
        controller.focusHoldUntil = 0L
        val applyResult = controller.afRequestRunner { builder ->
            builder.set(
                CaptureRequest.STATISTICS_FACE_DETECT_MODE,
                if (enabled) {
                    CaptureRequest.STATISTICS_FACE_DETECT_MODE_SIMPLE
                } else {
                    CaptureRequest.STATISTICS_FACE_DETECT_MODE_OFF
                }
            )
        }
        if (applyResult != 0) {
            return applyResult
        }
        return controller.triggerRequestRunner { builder ->
            builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL)
        }
    }

    fun setCameraFocusMode(mode: CameraFocusMode): Int {
        val cameraSession = getSession() ?: return -2
        return cameraSession.controls.setFocusMode(mode)
    }

    /**
     * Switches to single-shot auto focus on the given normalized point. It applies the AF region,
     * then triggers AF start; on success it holds the focus for 3000 ms from now.
     */
    override fun setCameraFocusPoint(posX: Float, posY: Float): Int {
        val controller = getSession()?.controls ?: return -2
        val logScope = controller.logger
        KLog.i(logScope.category.tag, CameraLog.format(logScope.component, "设置对焦点 normalized=($posX,$posY)"))
        if (posX !in 0f..1f || posY !in 0f..1f) {
            return -4
        }
        if (!controller.buildConfigSnapshot().focusPointSupported) {
            return -3
        }
        val rectangle = controller.meteringRectangleAt(posX, posY) ?: return -3
        controller.setFocusModeState(CameraFocusMode.SINGLE_AUTO)
        controller.setFocusHeld(false)
        controller.setAfLockState(false)
        controller.setFocusPointState(posX to posY)
        val applyResult = controller.afRequestRunner { builder ->
            builder.set(CaptureRequest.CONTROL_AF_REGIONS, arrayOf(rectangle))
        }
        if (applyResult != 0) {
            return applyResult
        }
        val triggerResult = controller.triggerRequestRunner { builder ->
            builder.set(CaptureRequest.CONTROL_AF_REGIONS, arrayOf(rectangle))
            builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START)
        }
        if (triggerResult == 0) {
            // elapsedRealtime is monotonic, so the 3-second hold is not affected by wall-clock
            // changes.
            controller.focusHoldUntil = SystemClock.elapsedRealtime() + 3000L
            val focusLogScope = controller.logger
            KLog.d(
                focusLogScope.category.tag,
                CameraLog.format(focusLogScope.component, "对焦区域已应用 sensorRect=${rectangle.rect}")
            )
            controller.onFocusRegionApplied(Rect(rectangle.rect))
        }
        return triggerResult
    }

    /**
     * Reads the session state under stateLock. A released session or one with no open device gives
     * -2. A session that is not started, is stopping or is not RUNNING gives -5. Only a running
     * session forwards the mode to the controls.
     */
    override fun setCameraStabilizationMode(mode: CameraStabilizationMode): Int {
        val cameraSession = getSession() ?: return -2
        var result = -2
        synchronized(cameraSession.stateLock) {
            if (!cameraSession.released && cameraSession.deviceController.cameraDevice != null) {
                result = if (cameraSession.running && cameraSession.state != CameraCaptureState.STOPPING &&
                    cameraSession.state == CameraCaptureState.RUNNING
                ) {
                    cameraSession.controls.setStabilizationMode(mode)
                } else {
                    -5
                }
            }
        }
        return result
    }

    override fun setCameraTemperature(temperature: Float): Int {
        // Returns -2 when there is no session. Range is checked before capability, so 1500 on an
        // unsupported device gives -4, while 5000 on that device gives -3.
        val session = getSession() ?: return -2
        val controls = session.controls
        if (temperature !in 2000f..10000f) {
            return -4
        }
        if (!controls.capabilities().supportsColorTemperature) {
            return -3
        }
        // A null gain set for this temperature is reported as unsupported (-3), the same as a
        // missing capability.
        val temperatureGains = controls.colorModel().gainsForTemperature(temperature) ?: return -3
        val result = controls.applyRequest(DispatchLambda(8, controls, temperatureGains))
        // Only on success is the temperature recorded and the applied baseline and cached gains
        // and transform cleared, so later manual-gain calls cannot reuse a baseline from before
        // the change.
        if (result == 0) {
            controls.controlState.updateAndGet(SettingValueUpdate(temperature, 2))
            controls.appliedBaseline = null
            controls.cachedGains = null
            controls.cachedTransform = null
        }
        // Logged for every attempt that passed validation, including failed ones, with the result
        // code.
        KLog.i(
            controls.logger.category.tag,
            CameraLog.format(
                controls.logger.component,
                "设置色温 target=$temperature result=$result gains=${temperatureGains.gains}"
            )
        )
        return result
    }

    override fun setCameraTorchOn(on: Boolean): Int {
        val session = getSession() ?: return -2
        val controls = session.controls
        KLog.i(
            controls.logger.category.tag,
            CameraLog.format(controls.logger.component, "设置手电筒 on=$on")
        )
        if (!controls.capabilities().supportsTorch) {
            return -3
        }
        // The torch state is recorded before the request is sent, and the request's result is
        // returned unchanged.
        controls.controlState.updateAndGet(TorchStateUpdate(on, 3))
        return controls.applyRequest(ControlFlagRequest(on, 2))
    }

    public fun setCameraWhiteBalanceAuto(): Int {
        val session = getSession() ?: return -2
        // All work and the status code come from the session controls; this method only supplies
        // -2 when no session exists.
        return session.controls.restoreAutoWhiteBalance()
    }

    override fun setCameraWhiteBalanceGains(gains: List<Float>): Int {
        val session = getSession() ?: return -2
        val controls = session.controls
        KLog.i(
            controls.logger.category.tag,
            CameraLog.format(controls.logger.component, "用给定增益接管白平衡 gains=$gains")
        )
        // Needs exactly four gains, each finite and between 1 and 3 inclusive. For example, [1.0,
        // 2.5, 2.5, 3.5] gives -4, and so does a list containing NaN.
        if (gains.size != 4) {
            return -4
        }
        if (gains.any { !it.isFinite() || it < 1f || it > 3f }) {
            return -4
        }
        if (!controls.capabilities().supportsManualColor) {
            KLog.i(
                controls.logger.category.tag,
                CameraLog.format(controls.logger.component, "设备不支持应用侧颜色控制，无法下发增益")
            )
            return -3
        }
        // 优先使用当前 AWB 基线，不匹配本镜头本运行时回退到上次应用的基线
        val baseline = controls.awbBaseline
            ?.takeIf { matches(it, controls.device.characteristics.lensId(), controls.runId) }
            ?: controls.appliedBaseline
                ?.takeIf { matches(it, controls.device.characteristics.lensId(), controls.runId) }
        // Neither the current AWB baseline nor the last applied one matches this lens and run id,
        // so there is no matrix to combine with the gains.
        if (baseline == null) {
            KLog.i(
                controls.logger.category.tag,
                CameraLog.format(controls.logger.component, "没有本镜头本运行的 AWB 基线矩阵，拒绝下发增益")
            )
            return -3
        }
        val result = controls.applyRequest { builder: CaptureRequest.Builder -> controls.applyAwbSettings(builder, baseline, gains) }
        // Remembering the baseline as applied lets later gain calls still find it after the
        // current AWB baseline is replaced or cleared.
        if (result == 0) {
            controls.controlState.updateAndGet(AwbLockUpdate(0))
            controls.appliedBaseline = baseline
            controls.cachedGains = null
            controls.cachedTransform = null
        }
        return result
    }

    public fun setCameraWhiteBalanceHoldBaseline(): Int {
        val session = getSession() ?: return -2
        val controls = session.controls
        KLog.i(
            controls.logger.category.tag,
            CameraLog.format(controls.logger.component, "用 AWB 基线接管白平衡")
        )
        if (!controls.capabilities().supportsManualColor) {
            KLog.i(
                controls.logger.category.tag,
                CameraLog.format(controls.logger.component, "设备不支持应用侧颜色控制，无法接管")
            )
            return -3
        }
        // Unlike the manual-gain path, there is no fallback to the applied baseline here: only the
        // current AWB baseline is accepted.
        val baseline = controls.awbBaseline
        if (baseline == null) {
            KLog.i(
                controls.logger.category.tag,
                CameraLog.format(controls.logger.component, "没有可用的 AWB 基线，拒绝接管")
            )
            return -3
        }
        if (!matches(baseline, controls.device.characteristics.lensId(), controls.runId)) {
            KLog.i(
                controls.logger.category.tag,
                CameraLog.format(controls.logger.component, "AWB 基线来自其它镜头或其它运行，拒绝接管")
            )
            // A stale baseline is discarded, so the next call fails at the null check without
            // repeating the match test.
            controls.awbBaseline = null
            return -3
        }
        val result = controls.applyRequest(DispatchLambda(9, controls, baseline))
        if (result == 0) {
            controls.controlState.updateAndGet(AwbLockUpdate(2))
            controls.appliedBaseline = baseline
            controls.cachedGains = null
            controls.cachedTransform = null
        }
        return result
    }

    override fun setCameraWhiteBalancePreset(preset: CameraAwbPreset): Int {
        val session = getSession() ?: return -2
        val controls = session.controls
        KLog.i(
            controls.logger.category.tag,
            CameraLog.format(
                controls.logger.component,
                "设置白平衡预设档 preset=$preset mode=${preset.camera2Mode}"
            )
        )
        // Only presets listed in the device capabilities are accepted. Any other preset gives -3
        // before a request is built.
        if (!controls.capabilities().awbPresets.contains(preset)) {
            return -3
        }
        val result = controls.applyRequest(CaptureSettingsAction(preset, 0))
        // A preset replaces manual colour, so the applied baseline and cached gains and transform
        // are cleared, as after a temperature change.
        if (result == 0) {
            controls.controlState.updateAndGet(PresetStateUpdate(preset, 3))
            controls.appliedBaseline = null
            controls.cachedGains = null
            controls.cachedTransform = null
        }
        return result
    }

    /**
     * Errors come back as negative floats (-2f, -3f, -4f, or the request's nonzero code
     * converted). Success returns the requested factor: with a zoom range of 1 to 8, 2.0 gives 2.0
     * and 10.0 gives -4.0.
     */
    override fun setCameraZoomFactor(zoom: Float): Float {
        val session = getSession() ?: return -2f
        val controls = session.controls
        KLog.i(
            controls.logger.category.tag,
            CameraLog.format(controls.logger.component, "设置数码变焦 factor=$zoom")
        )
        val capabilities = controls.capabilities()
        if (!capabilities.supportsZoom) {
            return -3f
        }
        val range = capabilities.zoomRange
        // Both bounds are inclusive. The finite check also rejects NaN, which would otherwise pass
        // both comparisons.
        if (!zoom.isFinite() || zoom < range.lower || zoom > range.upper) {
            return -4f
        }
        controls.controlState.updateAndGet(SettingValueUpdate(zoom, 1))
        val result = controls.applyRequest(FloatSettingRequest(controls, zoom, 0))
        return if (result == 0) zoom else result.toFloat()
    }

    override fun setCaptureFormat(format: CameraCaptureFormat): Int {
        // Any non-positive dimension or frame rate gives -4 before `config` is read.
        if (format.width <= 0 || format.height <= 0 || format.fps <= 0) {
            return -4
        }

        KLog.i(
            CameraLog.Category.API.tag,
            CameraLog.format(component, describeCaptureFormat(format))
        )

        // Only width, height and fps change; every other field comes from the current `config`,
        // and the result is normalized before it is applied.
        return updateCaptureConfig(
            normalizeConfig(
                config.copy(
                    width = format.width,
                    height = format.height,
                    fps = format.fps
                )
            )
        )
    }

    /**
     * Runs the synchronous call under the lock and turns its status code into a future through
     * `configurationResult`.
     */
    override fun setCaptureFormatAsync(format: CameraCaptureFormat): CompletableFuture<Unit> {
        val result: CompletableFuture<Unit>
        try {
            synchronized(callbackDispatcher.lock) {
                result = configurationResult(setCaptureFormat(format))
            }
        } finally {
            callbackDispatcher.drain()
        }
        return result
    }

    override fun setExternalVideoSourceFactory(factory: Resolver?) {
        // A single volatile write made without the dispatcher lock or a drain.
        externalSourceFactory = factory
    }

    override fun setFileAudioEnabled(enabled: Boolean): CompletableFuture<Unit> {
        val result: CompletableFuture<Unit>
        try {
            synchronized(callbackDispatcher.lock) {
                val coordinator = audioCoordinator
                // With no coordinator, the flag and the requested state in `_audioState` change at
                // once, and the future is already complete.
                result = if (coordinator == null) {
                    val completed = CompletableFuture.completedFuture(Unit)
                    fileAudioEnabled = enabled
                    _audioState.value = _audioState.value.copy(requestedEnabled = enabled)
                    completed
                } else {
                    // With a coordinator, the change is queued on it. A completion callback runs
                    // when the queued work finishes, and the result is then mapped to Unit
                    // asynchronously, so the returned future completes after that mapping.
                    coordinator.enqueue<Unit>(SwitchedFunction(0, coordinator, enabled))
                        .whenComplete { _, _ -> onFileAudioStateApplied(coordinator) }
                        .thenApplyAsync(FunctionAdapter(23, UnitMapper(24)))
                }
            }
        } finally {
            callbackDispatcher.drain()
        }
        return result
    }

    /**
     * 设置文件音频输出目标；视频会话已存在时不做修改并返回 -1，成功返回 0。
     * 异步设置请使用 [setFileAudioSinkAsync]。
     */
    public fun setFileAudioSink(sink: FileAudioSink?): Int {
        try {
            synchronized(callbackDispatcher.lock) {
                // The sink can change only before a video session exists. Afterwards this returns
                // -1 and leaves the sink unchanged.
                if (videoSession != null) {
                    return -1
                }

                fileAudioSink = sink
                return 0
            }
        } finally {
            callbackDispatcher.drain()
        }
    }

    override fun setFileAudioSinkAsync(sink: FileAudioSink?): CompletableFuture<Unit> {
        val result: CompletableFuture<Unit>
        try {
            synchronized(callbackDispatcher.lock) {
                result =
                    if (outputConfigurationIdle()) {
                        val coordinator = audioCoordinator
                        // Without a coordinator the chain starts from an already completed future,
                        // so the sink handling that follows runs at once.
                        val pending = coordinator?.enqueue<Unit> { coordinator.sink = sink; Unit }
                            ?: CompletableFuture.completedFuture(Unit)
                        pending
                            .thenApply { onFileAudioSinkApplied(sink) }
                            // The result is handed back on the common pool.
                            .thenApplyAsync { }
                    } else {
                        outputRequiresStop()
                    }
            }
        } finally {
            callbackDispatcher.drain()
        }
        return result
    }

    override fun setFrameProcessor(processor: CameraFrameProcessor?) {
        try {
            synchronized(callbackDispatcher.lock) {
                frameProcessor = processor
                // The revision is increased before `applyProcessorConfiguration` runs, so that
                // call sees the count for this change.
                processorConfigurationRevision++
                applyProcessorConfiguration()
            }
        } finally {
            callbackDispatcher.drain()
        }
    }

    override fun setLocalCanvasScaleMode(mode: CameraPreviewScaleMode): Int {
        // The future is dropped, so the caller always gets 0 and never learns whether the preview
        // update failed.
        setPreviewScaleModeAsync(mode)
        return 0
    }

    override fun setLocalVideoCanvas(
        context: Context,
        previewView: View?,
        config: VideoSessionConfig
    ): Int {
        try {
            synchronized(callbackDispatcher.lock) {
                if (retiringResources != null) {
                    return -5
                }

                // A null view still sets up the session with the caller's normalized config,
                // unchanged, and attaches no view. The mirror and texture overrides below are
                // skipped.
                if (previewView == null) {
                    boundContext = context.applicationContext
                    boundPreviewView = null
                    ensureVideoSession(context.applicationContext, normalizeConfig(config))
                    getPreviewBinding().bindPreview(null)
                    return 0
                }

                // For example, if processed-output mirroring is on and `config.mirrorEnabled` is
                // false, the session config still gets mirroring enabled.
                val usePreviewTextureTarget = texturePipelineEnabled
                val previewMirrorRequested = processedOutputMirrorEnabled || config.mirrorEnabled
                val sessionConfig = normalizeConfig(
                    config.copy(
                        enableTexturePipeline = usePreviewTextureTarget,
                        mirrorEnabled = previewMirrorRequested
                    )
                )

                KLog.i(
                    CameraLog.Category.API.tag,
                    CameraLog.format(component, describeLocalVideoCanvas(sessionConfig))
                )

                // A passed `CameraPreviewView` is reused. Any other view type is replaced by a new
                // preview view built from the given context, not the application context.
                val view = previewView as? CameraPreviewView
                    ?: CameraPreviewView(context)
                boundContext = context.applicationContext
                boundPreviewView = view
                ensureVideoSession(context.applicationContext, sessionConfig)
                getPreviewBinding().bindPreview(view)
                // `this.config` is the field, not the parameter of the same name. Preview uses the
                // stored output and preview-mirror flags.
                configurePreview(this.config, previewOutputEnabled, previewMirrorEnabled)
                return 0
            }
        } finally {
            callbackDispatcher.drain()
        }
    }

    /**
     * 兼容旧方式，等同于 [setProcessedOutputMirrorEnabled]。
     */
    @Deprecated("请使用独立的预览镜像或 processed 输出镜像")
    public fun setMirrorEnabled(enabled: Boolean): Int = setProcessedOutputMirrorEnabled(enabled)

    override fun setPreviewEnabledAsync(enabled: Boolean): CompletableFuture<Unit> {
        val result: CompletableFuture<Unit>
        try {
            synchronized(callbackDispatcher.lock) {
                // The flag is stored before preview configuration so later preview calls reuse it.
                // The current preview mirror flag is passed alongside it.
                previewOutputEnabled = enabled
                result = configurePreview(config, enabled, previewMirrorEnabled)
            }
        } finally {
            callbackDispatcher.drain()
        }
        return result
    }

    override fun setPreviewMirrorEnabled(enabled: Boolean): Int {
        // The future is dropped and 0 is returned, as in `setLocalCanvasScaleMode`.
        setPreviewMirrorEnabledAsync(enabled)
        return 0
    }

    override fun setPreviewMirrorEnabledAsync(enabled: Boolean): CompletableFuture<Unit> {
        val result: CompletableFuture<Unit>
        try {
            synchronized(callbackDispatcher.lock) {
                // Stored first so later calls to `setPreviewEnabledAsync` keep this mirror
                // setting.
                previewMirrorEnabled = enabled
                result = configurePreview(config, previewOutputEnabled, enabled)
            }
        } finally {
            callbackDispatcher.drain()
        }
        return result
    }

    /**
     * 异步设置本地预览输出开关，始终返回 0。
     */
    override fun setPreviewOutputEnabled(enabled: Boolean): Int {
        CameraLog.log(CameraLog.Category.API, component) { describePreviewOutput(enabled) }
        // `also` starts the async update before 0 is returned, and the update's future is
        // discarded.
        return 0.also {
            setPreviewEnabledAsync(enabled)
        }
    }

    override fun setPreviewScaleModeAsync(mode: CameraPreviewScaleMode): CompletableFuture<Unit> {
        try {
            synchronized(callbackDispatcher.lock) {
                // The mode goes into both the override field and `config`. The early return inside
                // the lock still runs the drain in finally.
                previewScaleOverride = mode
                config = config.copy(previewScaleMode = mode)
                return configurePreview()
            }
        } finally {
            callbackDispatcher.drain()
        }
    }

    /**
     * Passes a null source factory and leaves independentOutputConfig null.
     */
    constructor() : this(null)

    /**
     * Presets the independent output spec, so a later setVideoOutputConfigAsync with an equal spec
     * completes at once without touching the session.
     */
    constructor(output: FrameSpec) : this(null) { independentOutputConfig = output }

    /**
     * Same as the single-spec constructor, but also forwards followCameraSwitchFormat; the
     * callback stays null.
     */
    constructor(output: FrameSpec, followCameraSwitchFormat: Boolean) : this(null, null, followCameraSwitchFormat) {
        independentOutputConfig = output
    }

    val captureFormatFlow: StateFlow<CameraCaptureFormat> get() = _captureFormat

    data class PendingOperation(
        val operationId: Long,
        val sourceGeneration: Long,
        val type: CameraOperationType,
        val targetFront: Boolean?
    )

    /**
     * 预览帧身份：session / command / source / epoch 四元组。
     */
    data class PreviewFrameIdentity(
        val session: Long,
        val command: Long,
        val source: String,
        val epoch: Long
    )

    /**
     * 设置采集方向。
     */
    override fun setVideoCaptureOrientation(orientation: CameraCaptureOrientation): Int {
        KLog.i(CameraLog.Category.API.tag, CameraLog.d(component, describeCaptureOrientation(orientation)))
        // Copies the config with the new orientation and normalizes it; the result code comes from
        // updateCaptureConfig.
        return updateCaptureConfig(normalizeConfig(config.copy(orientation = orientation)))
    }

    /**
     * 设置采集参数。
     *
     * 参数校验在入口完成，错误直接返回。
     */
    fun setVideoCaptureParameters(width: Int, height: Int, fps: Int, bitrate: Int): Int {
        // A bitrate of 0 is accepted. Example: (1280, 720, 30, 0) passes, while (1280, 0, 30, 800)
        // returns -4 without changing anything.
        if (width <= 0 || height <= 0 || fps <= 0 || bitrate < 0) {
            KLog.w(
                CameraLog.Category.API.tag,
                CameraLog.d(component, describeRejectedCaptureParameters(width, height, fps, bitrate))
            )
            return -4
        }
        KLog.i(CameraLog.Category.API.tag, CameraLog.d(component, describeCaptureParameters(width, height, fps, bitrate)))
        val result = setCaptureFormat(CameraCaptureFormat(width, height, fps))
        // The bitrate is stored and parameters are emitted only when setCaptureFormat returned 0.
        // Otherwise its error code is returned and the old bitrate is kept.
        if (result == 0) {
            config = config.copy(bitrate = bitrate)
            // tryEmit on a MutableStateFlow always succeeds, so the new parameters always reach
            // collectors.
            _videoParameters.tryEmit(CameraVideoParameters.from(config))
        }
        return result
    }

    fun setProcessedOutputMirrorEnabled(enabled: Boolean): Int {
        try {
            synchronized(callbackDispatcher.lock) {
                // The flag is written to both the field and the config. With no session, only
                // these stored values change.
                processedOutputMirrorEnabled = enabled
                config = config.copy(mirrorEnabled = enabled)
                val session = videoSession
                if (session != null) {
                    // The session receives the current bitrate along with the mirror flag, because
                    // setOutputConfigAsync takes both.
                    enqueueShared(session, "setOutputConfig") {
                        session.setOutputConfigAsync(bitrate = config.bitrate, mirrorEnabled = config.mirrorEnabled)
                    }
                }
            }
        } finally {
            callbackDispatcher.drain()
        }
        // Returns 0 without waiting for the queued output configuration.
        return 0
    }

    override fun setTexturePipelineEnabled(enabled: Boolean) = try {
        synchronized(callbackDispatcher.lock) {
            texturePipelineEnabled = enabled
            config = config.copy(enableTexturePipeline = enabled)
            // The revision is bumped on every call, even when enabled is unchanged.
            processorConfigurationRevision += 1L
            applyProcessorConfiguration()
            Unit
        }
    } finally {
        callbackDispatcher.drain()
    }

    /**
     * 仅配置独立输出，不初始化共享采集源。
     */
    override fun setVideoOutputConfigAsync(config: FrameSpec): CompletableFuture<Unit> = try {
        synchronized(callbackDispatcher.lock) {
            // An equal spec completes immediately. A different spec while output configuration is
            // not idle yields outputRequiresStop's future instead.
            if (independentOutputConfig == config) {
                CompletableFuture.completedFuture(Unit)
            } else if (!outputConfigurationIdle()) {
                outputRequiresStop()
            } else {
                val session = videoSession
                val configured = if (session == null) {
                    CompletableFuture.completedFuture(Unit)
                } else {
                    enqueueShared(session, "configureIndependentOutput") { session.applyOutputConfig(config) }
                }
                // The field changes only after session configuration succeeds, so a failure keeps
                // the old spec. thenApplyAsync completes the returned future on the default async
                // executor, so dependents never run on the caller's thread inside this lock.
                configured.thenApply { independentOutputConfig = config }.thenApplyAsync { }
            }
        }
    } finally {
        callbackDispatcher.drain()
    }

    override fun setYuvFrameObserver(observer: YuvFrameObserver?) {
        logYuv("设置 YUV 观察者 enabled=${observer != null} hasSession=${getSession() != null}")
        // Stored without taking the dispatcher lock. Only an existing session is updated here.
        yuvFrameObserver = observer
        getSession()?.captureSettings?.exactObserver = observer
    }

    override fun setYuvOutputMode(mode: CameraYuvOutputMode) {
        logYuv("设置 YUV 输出模式 mode=$mode")
        // Like the observer, the mode is kept in the field and pushed only to an existing
        // session's capture settings.
        yuvOutputMode = mode
        getSession()?.captureSettings?.outputMode = mode
    }

    /**
     * 先应用采集格式，再启动采集链路。
     */
    override fun startCapture(): Int {
        try {
            synchronized(callbackDispatcher.lock) {
                // Returns -5 while resources retire or a stop is pending. Returns -2 when no
                // context is bound or no source can be resolved.
                if (retiringResources != null) return -5
                if (captureStopPending()) return -5
                val context = boundContext ?: return -2
                ensureVideoSession(context, config)
                // Prefers the previously selected source, else the camera matching the configured
                // facing.
                val selected = selectedSpec ?: cameraSpec(config.isFrontCamera) ?: return -2
                // The format is applied only for Camera2 sources outside a standby switch. A null
                // result (no session) or 0 proceeds. Example: a result mapped to -3 returns -3
                // before any source is selected.
                if (selected is VideoSource.Camera2Source && !standbySwitchFormatPending) {
                    val formatResult = getSession()?.applyFormat(config.width, config.height, config.fps)
                        ?.toCameraApiResult()
                    if (formatResult != null && formatResult != 0) return formatResult
                }
                selectSharedSource(selected)
                return 0
            }
        } finally {
            callbackDispatcher.drain()
        }
    }

    /**
     * 打开预览输出后启动采集。
     */
    fun startLocalVideoPreview(): Int {
        // Preview output stays enabled even if startCapture then fails.
        setPreviewOutputEnabled(true)
        return startCapture()
    }

    /**
     * 异步停止采集，没有视频会话时返回 -2。
     */
    override fun stopCapture(): Int = try {
        synchronized(callbackDispatcher.lock) {
            // 0 means the stop was requested, not that it finished; -2 means there was no session.
            if (videoSession == null) {
                -2
            } else {
                stopCaptureAsync()
                0
            }
        }
    } finally {
        callbackDispatcher.drain()
    }

    override fun stopCaptureAsync(): CompletableFuture<Unit> {
        try {
            synchronized(callbackDispatcher.lock) {
                // Example: a second call during a pending stop gets a dependent of the same
                // future. After an exceptional completion, a fresh stop begins.
                val existing = captureStopCompletion?.takeUnless(CompletableFuture<*>::isCompletedExceptionally)
                if (existing != null) return existing.thenApply { }
                val completion = CompletableFuture<Unit>()
                captureStopCompletion = completion
                captureCommandGeneration += 1L
                val shared = videoSession
                // During a pending switch, selectedSpec falls back to the session's active source,
                // then the camera source's config, else keeps its value.
                if (pendingSwitchOperation.get() != null) selectedSpec = shared?.state?.value?.activeSource ?: cameraSource?.config ?: selectedSpec
                cancelPendingOperations()
                commandQueue.invalidate()
                pendingSelection = null
                val standby = standbyCamera
                cameraSource = null
                // Exceptions thrown while requesting the close become failed futures, so allOf
                // still completes.
                val sessionStop = runCatching {
                    if (shared != null) {
                        if (shared.released.get()) {
                            DefaultVideoSession.failedFuture(VideoFailureReason.RELEASED, "会话已释放")
                        } else {
                            val sessionClosed = CompletableFuture<Unit>()
                            // 控制队列已关闭时无法再投递关闭命令，直接以失败结束。
                            if (!shared.postControl { shared.closeSession(sessionClosed) }) {
                                sessionClosed.completeExceptionally(
                                    DefaultVideoSession.sessionError(VideoFailureReason.RELEASED, "会话控制已关闭")
                                )
                            }
                            sessionClosed
                        }
                    } else {
                        cleanupBarrier
                    }
                }.getOrElse { CompletableFuture<Unit>().also { future -> future.completeExceptionally(it) } }
                // The standby camera stops in parallel; a missing standby counts as already done.
                val retiredCameraStop = runCatching { standby?.stop() ?: CompletableFuture.completedFuture(Unit) }
                    .getOrElse { CompletableFuture<Unit>().also { future -> future.completeExceptionally(it) } }
                // allOf fails if either stop fails, but the state reset under the lock runs in
                // both cases.
                CompletableFuture.allOf(sessionStop, retiredCameraStop).whenComplete { _, throwable ->
                    synchronized(callbackDispatcher.lock) {
                        // If the session was replaced during the stop, a switch started for the
                        // new session is left intact.
                        if (shared == null || videoSession === shared) pendingSwitchOperation.set(null)
                        standbySwitchFormatPending = false
                        standbyCamera = null
                    }
                    if (throwable == null) completion.complete(Unit) else completion.completeExceptionally(throwable)
                }
                // A dependent future is returned, so a caller completing it cannot complete the
                // stored completion.
                return completion.thenApply { }
            }
        } finally {
            callbackDispatcher.drain()
        }
    }

    /**
     * 关闭预览输出后停止采集。
     */
    fun stopLocalVideoPreview(): Int {
        setPreviewOutputEnabled(false)
        return stopCapture()
    }

    override fun switchCamera(): Int {
        // Uses the live engine's facing when a camera source exists, otherwise the configured
        // flag. selectCamera's code is returned.
        val engineFront = cameraSource?.engine?.isFrontFacing()
        val currentFront = engineFront ?: config.isFrontCamera
        return selectCamera(!currentFront)
    }

    /**
     * Uses default capture options.
     */
    fun captureCurrentFrame(callback: FrameCaptureCallback): Int = captureCurrentFrame(
        CameraFrameCaptureOptions(),
        callback
    )
}
