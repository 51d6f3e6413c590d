/*
 * Lazily builds a video session, GL pipeline, standby camera and preview binder, then routes the
 * pipeline's raw and processed frames to registered observers. ensureVideoSession and
 * getPreviewBinding both run under the callback dispatcher's lock and refuse to run while retiring
 * resources exist. Both drain queued callbacks in a finally block, so events fire after the lock
 * is released. Each session gets a new generation number that its source and observer closures
 * capture, so frames from a replaced session are dropped. Switch and reconfigure operations sit in
 * atomic slots and are cleared with getAndSet or compare-and-set, so each is reported at most
 * once.
 */
package com.yy.yycampro.camera.impl

import android.content.Context
import android.os.SystemClock
import com.yy.yycampro.camera.api.CameraCaptureState
import com.yy.yycampro.camera.api.CameraFrameOutputKind
import com.yy.yycampro.camera.api.CameraOperationStatus
import com.yy.yycampro.camera.api.CameraYuvOutputMode
import com.yy.yycampro.camera.api.FrameStage
import com.yy.yycampro.camera.api.ICameraCaptureService
import com.yy.yycampro.camera.impl.capture.Camera2VideoSource
import com.yy.yycampro.camera.impl.capture.CameraPreviewBinder
import com.yy.yycampro.camera.impl.capture.CameraSession
import com.yy.yycampro.camera.log.CameraLog
import com.yy.yycampro.egl.core.GlLogLevel
import com.yy.yycampro.video.api.VideoFailureReason
import com.yy.yycampro.video.api.VideoSessionException
import com.yy.yycampro.video.pipeline.DefaultVideoSession
import com.yy.yycampro.video.pipeline.VideoGlPipeline
import java.util.Objects
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import tv.athena.annotation.ServiceRegister
import unnamed.ActiveVideoSource
import unnamed.CameraCaptureConfig
import unnamed.CameraCaptureFormat
import unnamed.CameraControl
import unnamed.CameraError
import unnamed.CameraPreviewController
import unnamed.CameraTextureFrame
import unnamed.CameraVideoParameters
import unnamed.CaptureController
import unnamed.CaptureLifecycle
import unnamed.FileAudioSink
import unnamed.FrameObserver
import unnamed.FrameObserverHost
import unnamed.FrameObserverOptions
import unnamed.FramePipelineConfigurer
import unnamed.FrameRateCounter
import unnamed.RawFrame
import unnamed.RawFrameObserver
import unnamed.StreamOutputConfig
import unnamed.TrackScheduler
import unnamed.TrampolineExecutor
import unnamed.VideoCaptureController
import unnamed.VideoSessionCollectorHolder
import unnamed.VideoSessionController
import unnamed.VideoSessionFactory
import unnamed.VideoSource
import unnamed.VideoSourceFactory
import unnamed.VideoTextureFrame
import unnamed.YuvFrameObserver
import unnamed.toFrameInfo

/**
 * Registered as the ICameraCaptureService implementation; the same instance also serves every
 * controller and configurer interface listed.
 */
@ServiceRegister(serviceInterface = ICameraCaptureService::class)
class CameraCaptureServiceImpl : ICameraCaptureService, FramePipelineConfigurer, CaptureLifecycle,
    FrameObserverHost, CaptureController, VideoCaptureController, CameraPreviewController,
    CameraControl, VideoSessionController, VideoSessionFactory, VideoSessionCollectorHolder {
    private val component = "CameraCaptureService"
    /**
     * SupervisorJob keeps a failing collector coroutine from cancelling the other collectors
     * launched in this scope.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Starts as an already completed future and is handed to each new VideoGlPipeline.
     */
    private var cleanupBarrier = CompletableFuture.completedFuture(Unit)
    /**
     * Starts completed and is replaced by the result of applyProcessorConfiguration whenever a
     * session is built.
     */
    private var sessionConfigurationCompletion = CompletableFuture.completedFuture(Unit)

    /**
     * Frame callbacks take a toList snapshot of this copy-on-write list, so registrations can
     * change while frames are being delivered.
     */
    private val frameObservers = java.util.concurrent.CopyOnWriteArrayList<FrameObserverRegistration>()
    @Volatile private var yuvFrameObserver: YuvFrameObserver? = null
    @Volatile private var fileAudioSink: FileAudioSink? = null
    /**
     * Read together with fileAudioSink only when a session is built, to construct its
     * TrackScheduler.
     */
    @Volatile private var fileAudioEnabled = false
    private var audioCoordinator: TrackScheduler? = null
    private var audioStateJob: Job? = null

    /**
     * inputRate counts every raw frame from any generation, while outputRate counts only frames of
     * the current generation; both are reset when a session is built.
     */
    private val inputRate = FrameRateCounter()
    private val outputRate = FrameRateCounter()
    /**
     * Both flows hold null until the first ensureVideoSession call; tryEmit on a MutableStateFlow
     * always succeeds, so neither emission is lost.
     */
    private val _videoParameters = MutableStateFlow<CameraVideoParameters?>(null)
    private val _captureFormat = MutableStateFlow<CameraCaptureFormat?>(null)

    private var boundContext: Context? = null
    @Volatile private var config: CameraCaptureConfig = CameraCaptureConfig()
    private var previewBindingInstance: CameraPreviewBinder? = null
    /**
     * Shares the AtomicReference that the preview binder reads its session from, so setting it
     * retargets an existing binder to a newly built session.
     */
    @Volatile private var previewTargetSession: AtomicReference<DefaultVideoSession?>? = null
    @Volatile private var previewOutputEnabled = false
    @Volatile private var previewMirrorEnabled = false
    @Volatile private var processedOutputMirrorEnabled = false
    @Volatile private var independentOutputConfig: StreamOutputConfig? = null
    @Volatile private var texturePipelineEnabled = false
    @Volatile private var yuvOutputMode = CameraYuvOutputMode.RAW
    @Volatile private var latestRaw: RawFrame? = null
    @Volatile private var latestOutput: VideoTextureFrame? = null
    /**
     * Holds the source id only while raw-frame observers run on the current thread; it is removed
     * in a finally block afterwards.
     */
    private val processingSourceId = ThreadLocal<String>()

    @Volatile private var videoSession: DefaultVideoSession? = null
    private var videoStateJob: Job? = null
    @Volatile private var glPipeline: VideoGlPipeline? = null
    @Volatile private var cameraSource: Camera2VideoSource? = null
    @Volatile private var standbyCamera: Camera2VideoSource? = null
    @Volatile private var standbyConfig: CameraCaptureConfig? = null
    @Volatile private var externalSourceFactory: VideoSourceFactory? = null
    /**
     * Incremented once per built session; observer closures compare their captured value with it
     * to ignore stale frames.
     */
    @Volatile private var sourceGeneration = 0L
    @Volatile private var committedEpoch = 0L
    /**
     * Keyed by source id, so resolving a camera with an id already present replaces the earlier
     * entry.
     */
    private val candidates = ConcurrentHashMap<String, Camera2VideoSource>()

    private var releaseCompletion: CompletableFuture<Unit>? = null
    /**
     * While this is non-null, both ensureVideoSession and getPreviewBinding throw
     * IllegalStateException instead of creating anything.
     */
    private var retiringResources: RetiringResources? = null

    private val pendingSwitchOperation = AtomicReference<PendingOperation?>(null)
    private val reconfigureOperation = AtomicReference<ReconfigureOperation?>(null)

    /**
     * A reconfigure first waits for a frame from its source generation, then becomes ready to
     * complete.
     */
    enum class ReconfigureOperationPhase {
        PENDING_FIRST_FRAME,
        READY_TO_COMPLETE
    }

    data class ReconfigureOperation(
        val operation: PendingOperation,
        val phase: ReconfigureOperationPhase
    )

    // Its lock guards the session state; queued callbacks run in drain() once the lock is released.
    private val callbackDispatcher = TrampolineExecutor {
        dispatchViewEvent(it)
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
                val input: (VideoSource) -> ActiveVideoSource = { source ->
                    if (source is VideoSource.Camera2Source) {
                        val standby = standbyCamera
                        // The standby is reused only if it has the same spec and standbyConfig
                        // equals the current config. For example, a request for the other camera
                        // facing releases the standby and opens a fresh source.
                        val camera = if (standby != null && standby.spec == source && standbyConfig == config) {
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
                        camera.engine.setYuvFrameObserver(yuvFrameObserver)
                        camera.engine.captureSettings.outputMode = yuvOutputMode
                        camera.applySnapshot(getPreviewBinding().snapshot, previewMirrorEnabled, previewOutputEnabled)
                        camera
                    } else {
                        // Throws VideoSessionException with UNSUPPORTED when no external factory
                        // is set or it returns null.
                        externalSourceFactory?.create(source)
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
                    AudioSessionCollector(coordinator, this@CameraCaptureServiceImpl).collect()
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
                    RawFrameObserver { raw ->
                        inputRate.onFrame(System.nanoTime(), SystemClock.elapsedRealtime())
                        latestRaw = raw
                        // Observers are notified only for the current generation and only while
                        // the texture pipeline is enabled.
                        if (generation == sourceGeneration && texturePipelineEnabled) {
                            val sourceId = raw.identity.token.sourceId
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
                            val identity = output.identity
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
                                output.frontFacing,
                                output.mirrored,
                                output.colorRange,
                                output.pixelFormat,
                                token.sourceId,
                                token.generation,
                                CameraFrameOutputKind.valueOf(output.outputKind.name),
                                output.identity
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
     * Holder for a session, binder and camera that are still shutting down; JvmField exposes them
     * as plain mutable fields.
     */
    class RetiringResources {
        @JvmField var session: DefaultVideoSession? = null
        @JvmField var previewBinding: CameraPreviewBinder? = null
        @JvmField var cameraSource: Camera2VideoSource? = null
        @JvmField var released: Boolean = false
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
    private fun failPendingOperations(error: CameraError) {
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
                CameraPreviewBinder(targetSession::get, { message, error ->
                    failSession(null, message, error, isSessionActiveOrStarting(), onFuture(null))
                }) { _, snapshot ->
                    cameraSource?.applySnapshot(snapshot, previewMirrorEnabled, previewOutputEnabled)
                }.also {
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
            GlLogLevel.DEBUG -> CameraLog.debug(CameraLog.Category.OPENGL, tag, message)
            GlLogLevel.INFO -> CameraLog.info(CameraLog.Category.OPENGL, tag, message)
            GlLogLevel.WARN -> CameraLog.warn(CameraLog.Category.OPENGL, tag, message)
            GlLogLevel.ERROR -> CameraLog.error(CameraLog.Category.OPENGL, tag, throwable, message)
        }
    }

    private fun logYuv(message: String) {
        CameraLog.info(CameraLog.Category.YUV, component) { message }
    }

    internal data class FrameObserverRegistration(
        val observer: FrameObserver,
        val options: FrameObserverOptions
    )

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

    companion object
}
