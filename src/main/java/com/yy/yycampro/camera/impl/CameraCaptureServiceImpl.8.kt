/*
 * Exposes camera capture state, camera controls, supported formats and diagnostics through a
 * single service object that implements many interfaces. Most read-only properties ask
 * getSession() for the current session and return fixed defaults when there is none. Observable
 * state lives in private MutableStateFlows that are published as read-only StateFlows. Volatile
 * fields hold the GL pipeline, the frame processor and the latest frames, and debugInfo and
 * performanceInfo read them from other threads. Calling getPreviewView records a context, which
 * cameraLenses needs, and the lateinit config must be assigned before any property that reads it.
 */
package com.yy.yycampro.camera.impl

import android.content.Context
import android.graphics.Bitmap
import android.opengl.EGL14
import android.view.View
import com.yy.yycampro.camera.api.CameraCaptureOrientation
import com.yy.yycampro.camera.api.CameraCaptureState
import com.yy.yycampro.camera.api.CameraExposureMode
import com.yy.yycampro.camera.api.CameraFocusMode
import com.yy.yycampro.camera.api.CameraVideoFormatSupportStatus
import com.yy.yycampro.camera.api.ICameraCaptureService
import com.yy.yycampro.camera.impl.capture.CameraPreviewView
import com.yy.yycampro.camera.impl.capture.ControlRequestTracker
import com.yy.yycampro.camera.log.CameraLog
import com.yy.yycampro.video.pipeline.DefaultVideoSession
import com.yy.yycampro.video.pipeline.VideoGlPipeline
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import tv.athena.annotation.ServiceRegister
import unnamed.AsyncPlayerConfig
import unnamed.AsyncReleasable
import unnamed.CameraAsyncFrameSnapshotDebugInfo
import unnamed.CameraAsyncSnapshotChannel
import unnamed.CameraCaptureConfig
import unnamed.CameraCaptureDebugInfo
import unnamed.CameraCaptureFormat
import unnamed.CameraCapturePerformanceInfo
import unnamed.CameraControl
import unnamed.CameraControlCapabilities
import unnamed.CameraControlState
import unnamed.CameraFrameCaptureOptions
import unnamed.CameraLensEnumerator
import unnamed.CameraLensInfo
import unnamed.CameraPreviewController
import unnamed.CameraTexturePipelineDebugInfo
import unnamed.CameraTexturePipelinePerformanceInfo
import unnamed.CameraValueRange
import unnamed.CameraVideoFormat
import unnamed.CameraVideoParameters
import unnamed.CaptureController
import unnamed.CaptureLifecycle
import unnamed.DebugLog
import unnamed.FrameObserverHost
import unnamed.FramePipelineConfigurer
import unnamed.FrameRateCounter
import unnamed.IVideoParamsService
import unnamed.OriginalVideoFrame
import unnamed.RawFrame
import unnamed.StreamFrameProcessor
import unnamed.VideoFormatSupport
import unnamed.VideoRuntimeDiagnostics
import unnamed.VideoSessionController
import unnamed.VideoSessionSnapshot

/**
 * The properties controls, pipeline and videoParams return this same instance, typed as one of the
 * interfaces it implements, rather than separate objects.
 */
@ServiceRegister(serviceInterface = ICameraCaptureService::class)
class CameraCaptureServiceImpl : ICameraCaptureService, AsyncReleasable, CaptureLifecycle,
    CameraPreviewController, CaptureController, FramePipelineConfigurer, VideoSessionController,
    AsyncPlayerConfig, FrameObserverHost, CameraControl, IVideoParamsService {

    /**
     * Assigned only by getPreviewView and null before that call, so until then cameraLenses
     * returns an empty list.
     */
    private var boundContext: Context? = null

    /**
     * debugInfo only queries this when texturePipelineEnabled is true, and it treats a null
     * processor as not attached.
     */
    @Volatile private var frameProcessor: StreamFrameProcessor? = null

    /**
     * The source of the frame counts, drop counts, stage timings and last error; when it is null,
     * every count is reported as 0.
     */
    @Volatile private var glPipeline: VideoGlPipeline? = null

    /**
     * debugInfo copies this field and latestRaw into locals first, so a concurrent write cannot
     * mix fields from two different frames into one report.
     */
    @Volatile private var latestOutput: OriginalVideoFrame? = null

    @Volatile private var latestRaw: RawFrame? = null

    @Volatile private var processedOutputMirrorEnabled: Boolean = false
    @Volatile private var texturePipelineEnabled: Boolean = false

    /**
     * Backs videoDiagnostics, which becomes null whenever this is null.
     */
    @Volatile internal var videoSession: DefaultVideoSession? = null

    internal val component = "CameraCaptureService"

    /**
     * Starts as IDLE; debugInfo and performanceInfo report the pipeline as running only when this
     * equals RUNNING.
     */
    internal val _state = MutableStateFlow(CameraCaptureState.IDLE)
    /**
     * Null until a value is published, and while it is null, videoCaptureParameters falls back to
     * values derived from config.
     */
    private val _videoParameters = MutableStateFlow<CameraVideoParameters?>(null)
    /**
     * While this is null, captureFormat is built from config width, height and fps.
     */
    private val _captureFormat = MutableStateFlow<CameraCaptureFormat?>(null)
    /**
     * Published through controlState. controlStateSnapshot does not read this flow: it asks the
     * session directly.
     */
    internal val _controlState = MutableStateFlow(CameraControlState())
    /**
     * The fps snapshots of this counter and outputRate appear in both debugInfo and
     * performanceInfo.
     */
    private val inputRate = FrameRateCounter()
    private val outputRate = FrameRateCounter()

    internal val _sourceState = MutableStateFlow(VideoSessionSnapshot())

    /**
     * This is lateinit, so reading captureFormat, videoCaptureOrientation or debugInfo before it
     * is assigned throws UninitializedPropertyAccessException. videoCaptureParameters does the
     * same while its flow is still null.
     */
    @Volatile private lateinit var config: CameraCaptureConfig
    /**
     * Its debugInfo() replaces the empty placeholder in debugInfo and is also attached to
     * performanceInfo.
     */
    private val asyncSnapshotChannel = CameraAsyncSnapshotChannel()

    @Volatile private var previewOutputEnabled: Boolean = false

    /**
     * This goes through controlCapabilities, so with no session it is the default isoRange of the
     * fallback capabilities.
     */
    override val cameraExposureIsoRange: CameraValueRange
        get() = controlCapabilities.isoRange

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
            return CameraLensEnumerator.listLenses(boundContext)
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
    override val currentFrameBitmap: Bitmap?
        get() {
            val previewBinding = getPreviewBinding()
            // Blocking capture is only allowed off the UI thread and off any GL thread.
            if (!previewBinding.uiThread.isCurrentThread() &&
                EGL14.eglGetCurrentContext() == EGL14.EGL_NO_CONTEXT
            ) {
                // The future turns the asynchronous capture callback into a value that the calling
                // thread can wait for.
                val future = CompletableFuture<Bitmap?>()
                val options = CameraFrameCaptureOptions(750L)
                previewBinding.requestFrameCapture(previewBinding.captureHandler, options) { bitmap: Bitmap? ->
                    future.complete(bitmap)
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
            val supportedFormats = session.formatCatalog()?.supportedFormats?.value ?: emptyList()
            val highSpeedFormats = session.formatCatalog()?.highSpeedFormats?.value ?: emptyList()
            val yuvDescription = yuvOutput.describe()
            val requestTracker = session.requestTracker
            val storedRequest = requestTracker.lastSnapshot.get()
            // When the tracker says the stored request needs a refresh, the live request is
            // attached to a copy; otherwise the stored snapshot is used as is.
            val requestSnapshot = if (ControlRequestTracker.needsRefresh(storedRequest.captureRequest)) {
                storedRequest.copy(liveRequest = requestTracker.liveRequest())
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
                processedFrameCount = pipelineSnapshot?.processedFrameCount ?: 0L,
                droppedFrameCount = pipelineSnapshot?.droppedFrameCount ?: 0L,
                inputFps = inputRate.snapshot().fps,
                outputFps = outputRate.snapshot().fps,
                lastOutputTimestampMs = latestOutput?.frame?.let { it.timestampNs / 1000000L } ?: 0L,
                lastOutputTimestampNs = latestOutput?.frame?.timestampNs ?: 0L,
                processorAttached = this.texturePipelineEnabled && this.frameProcessor != null,
                // A failing processor query is reported as active.
                frameOutputActive = if (this.texturePipelineEnabled) {
                    runCatching { this.frameProcessor?.isActive() == true }.getOrDefault(true)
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
    val highSpeedVideoFormats: List<CameraVideoFormat>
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
                inputFrameCount = pipelineSnapshot?.inputFrameCount ?: 0L,
                outputRate = outputRate.snapshot(),
                outputFrameCount = pipelineSnapshot?.outputFrameCount ?: 0L,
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
    val supportedVideoFormats: List<CameraVideoFormat>
        get() {
            val session = getSession() ?: return emptyList()
            return session.formatCatalog()?.supportedFormats?.value ?: emptyList()
        }

    /**
     * Non-positive sizes yield an empty list. For example, formats 1920x1080 at 60, 30 and 30 fps
     * give [30, 60]: deduplicated and sorted ascending.
     */
    fun getSupportedVideoFps(width: Int, height: Int): List<Int> {
        if (width > 0 && height > 0) {
            val session = getSession() ?: return emptyList()
            val formatCatalog = session.formatCatalog() ?: return emptyList()
            return formatCatalog.supportedFormats.value.asSequence()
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
}
