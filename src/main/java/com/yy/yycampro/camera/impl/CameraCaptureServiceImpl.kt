/*
 * Holds the camera capture service state: the active camera source, the video session, the preview
 * binding, the frame processor, and the observer and listener lists. Most of it lives in volatile
 * fields or atomic and concurrent containers, because several threads read it. Work on the session
 * goes through the command queue, and callbacks run on an executor that finds the source by id in
 * the candidates map. When a frame processor is installed, it is wrapped so that the processing
 * thread records which source id it is working on in a thread-local. Each install that finishes on
 * a session that is still current advances a revision counter.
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
import unnamed.AsyncSnapshotChannel
import unnamed.AsyncSnapshotOptions
import unnamed.AsyncSnapshotProvider
import unnamed.Camera2ControlRequestSnapshot
import unnamed.CameraCaptureConfig
import unnamed.CameraCaptureFormat
import unnamed.CameraControlProvider
import unnamed.CameraControlState
import unnamed.CameraEventHandler
import unnamed.CameraEventSource
import unnamed.CameraFormatRequest
import unnamed.CameraVideoCommandQueue
import unnamed.CameraVideoParameters
import unnamed.CaptureAudioControl
import com.yy.yycampro.camera.impl.ConfigApplyCallback
import unnamed.ExternalSourceHost
import unnamed.FileAudioControl
import unnamed.FrameObserver
import unnamed.FrameObserverOptions
import unnamed.FrameProcessor
import unnamed.FrameProcessorAdapter
import unnamed.FrameProcessorHost
import unnamed.FrameRateCounter
import unnamed.IndependentOutputConfig
import unnamed.PreviewListener
import unnamed.PreviewStateSource
import unnamed.RawFrame
import unnamed.Resolver
import unnamed.TrackScheduler
import unnamed.TrampolineExecutor
import unnamed.VideoAudioSnapshot
import unnamed.VideoOutputConfigurable
import unnamed.VideoSessionSnapshot
import unnamed.VideoSource
import unnamed.VideoSourceControl
import unnamed.VideoSourceSelection
import unnamed.VideoTextureFrame
import unnamed.YuvFrameObserver
import unnamed.YuvFrameProvider

/**
 * The annotation registers the class under ICameraCaptureService. The two nullable function
 * parameters are optional hooks, and followCameraSwitchFormat is fixed when the object is built.
 */
@ServiceRegister(serviceInterface = ICameraCaptureService::class)
class CameraCaptureServiceImpl(
    private val previewConfiguration: ((CameraCaptureConfig, Boolean, Boolean) -> Unit)?,
    private val cameraFormatProvider: ((Context, String) -> List<CameraFormatRequest>)?,
    private val followCameraSwitchFormat: Boolean
) : ICameraCaptureService, AsyncSnapshotProvider, CameraControlProvider, CameraEventSource, CaptureAudioControl, FileAudioControl, PreviewStateSource, YuvFrameProvider, FrameProcessorHost, VideoOutputConfigurable, ExternalSourceHost {

    /**
     * Because the companion is private, its constants are visible only inside this class.
     */
    private companion object {
        private const val DEFAULT_OBSERVER_BUDGET_MS = 16L
    }

    /**
     * As a data class it compares both properties by value, so two registrations with equal
     * observer and options count as equal in frameObservers lookups and removals.
     */
    data class FrameObserverRegistration(
        val observer: FrameObserver,
        val options: FrameObserverOptions
    )

    /**
     * Stored in reconfigureOperation, so one operation and its phase are replaced together in a
     * single atomic swap rather than field by field.
     */
    data class ReconfigureOperation(
        val operation: PendingOperation,
        val phase: ReconfigureOperationPhase
    )

    /** Resources handed over from a session that is being torn down. */
    class RetiringResources {
        var session: DefaultVideoSession? = null
        var previewBinding: CameraPreviewBinder? = null
        var cameraSource: Camera2VideoSource? = null
        /**
         * Every field starts empty or false, and the class has no locking of its own, so whoever
         * holds the instance must order its writes.
         */
        var released: Boolean = false
    }

    /**
     * The command queue reads this through a lambda, so the queue always sees this same text.
     */
    private val component = "CameraCaptureService"
    private var boundContext: Context? = null
    private val _state = MutableStateFlow(CameraCaptureState.IDLE)
    private var boundPreviewView: CameraPreviewView? = null
    @Volatile private var cameraSource: Camera2VideoSource? = null
    @Volatile private var videoSession: DefaultVideoSession? = null
    @Volatile private var previewTargetSession: AtomicReference<DefaultVideoSession>? = null
    private val _videoParameters = MutableStateFlow<CameraVideoParameters?>(null)
    private val _captureFormat = MutableStateFlow<CameraCaptureFormat?>(null)
    private val _controlState = MutableStateFlow(CameraControlState())
    private val inputRate = FrameRateCounter()
    private val outputRate = FrameRateCounter()
    /**
     * The lambda is called when the queue needs the name, not while the queue is being built.
     */
    private val commandQueue = CameraVideoCommandQueue { component }
    /**
     * This is the same object as commandQueue, so synchronizing on commandLock takes the queue's
     * own monitor.
     */
    private val commandLock: Any = commandQueue
    /**
     * The source is looked up in candidates each time the lambda runs. Because candidates is
     * initialized further down, the lambda must not run before construction finishes.
     */
    private val callbackDispatcher = TrampolineExecutor(commandQueue) { sourceId: String -> candidates[sourceId] }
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
    @Volatile private var selectedSpec: VideoSource? = null
    private var pendingSelection: Pair<VideoSource?, CompletableFuture<VideoSourceSelection>>? = null
    @Volatile private var sourceGeneration: Long = 0L
    private var videoStateJob: Job? = null
    private var audioStateJob: Job? = null
    private var audioCoordinator: TrackScheduler? = null
    private var previewBindingInstance: CameraPreviewBinder? = null
    @Volatile private var latestRaw: RawFrame? = null
    @Volatile private var latestOutput: VideoTextureFrame? = null
    @Volatile private var committedEpoch: Long = 0L
    @Volatile private var externalSourceFactory: Resolver? = null
    @Volatile private var captureStopCompletion: CompletableFuture<Unit>? = null
    /**
     * It starts completed, so code that chains onto it runs at once until a real configuration
     * replaces it.
     */
    private var sessionConfigurationCompletion: CompletableFuture<Unit> = CompletableFuture.completedFuture(Unit)
    private var releaseCompletion: CompletableFuture<Unit>? = null
    private val _audioState = MutableStateFlow(VideoAudioSnapshot())
    @Volatile private var fileAudioEnabled: Boolean = true
    @Volatile private var fileAudioSink: VideoSourceControl? = null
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
    private val candidates = ConcurrentHashMap<String, Camera2VideoSource>()
    private val _sourceState = MutableStateFlow(VideoSessionSnapshot())
    @Volatile private var config: CameraCaptureConfig = CameraCaptureConfig()
    @Volatile private var standbyCamera: Camera2VideoSource? = null
    @Volatile private var standbyConfig: CameraCaptureConfig? = null
    private var standbySwitchFormatPending = false
    @Volatile private var previewStarted = false
    private var previewScaleOverride: CameraPreviewScaleMode? = null
    @Volatile private var yuvFrameObserver: YuvFrameObserver? = null
    @Volatile private var yuvOutputMode: CameraYuvOutputMode = CameraYuvOutputMode.PLANES_AND_NV21
    @Volatile private var asyncSnapshotOptions: AsyncSnapshotOptions = AsyncSnapshotOptions()
    @Volatile private var asyncSnapshotObserver: ConfigApplyCallback? = null
    private val asyncSnapshotChannel = AsyncSnapshotChannel()
    @Volatile private var texturePipelineEnabled: Boolean = false
    @Volatile private var frameProcessor: FrameProcessor? = null
    /**
     * Not volatile. It is only changed in the completion callback of applyProcessorConfiguration,
     * which runs on whichever thread completes the command.
     */
    private var processorConfigurationRevision: Long = 0L
    @Volatile private var glPipeline: VideoGlPipeline? = null
    @Volatile private var previewOutputEnabled = true
    /**
     * Iteration walks a snapshot, so observers added or removed while frames are delivered never
     * cause a ConcurrentModificationException. Each change copies the array.
     */
    private val frameObservers = CopyOnWriteArrayList<FrameObserverRegistration>()
    private val previewListeners = CopyOnWriteArrayList<PreviewListener>()
    private val cameraEventHandlers = CopyOnWriteArrayList<CameraEventHandler>()
    private val nextOperationId = AtomicLong(0L)
    private val pendingSwitchOperation = AtomicReference<PendingOperation?>(null)
    private val reconfigureOperation = AtomicReference<ReconfigureOperation?>(null)
    @Volatile private var independentOutputConfig: IndependentOutputConfig? = null

    /** Wraps the processor so the processing thread knows which source it is handling. */
    private fun adaptProcessor(processor: FrameProcessor): FrameProcessorAdapter =
        FrameProcessorAdapter(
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
}
