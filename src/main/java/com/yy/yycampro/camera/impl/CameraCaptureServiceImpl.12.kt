/*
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
import com.yy.yycampro.camera.api.CameraCaptureOrientation
import com.yy.yycampro.camera.api.CameraOperationType
import com.yy.yycampro.camera.api.CameraYuvOutputMode
import com.yy.yycampro.camera.api.ICameraCaptureService
import com.yy.yycampro.camera.impl.capture.Camera2VideoSource
import com.yy.yycampro.camera.impl.capture.CameraPreviewBinder
import com.yy.yycampro.camera.log.CameraLog
import com.yy.yycampro.video.api.VideoFailureReason
import com.yy.yycampro.video.pipeline.DefaultVideoSession
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import unnamed.AsyncPlayerConfig
import unnamed.AsyncReleasable
import unnamed.CameraCaptureConfig
import unnamed.CameraCaptureFormat
import unnamed.CameraControl
import unnamed.CameraFrameCaptureOptions
import unnamed.CameraPreviewController
import unnamed.CameraVideoCommandQueue
import unnamed.CameraVideoParameters
import unnamed.CaptureController
import unnamed.CaptureLifecycle
import unnamed.FrameListener3
import unnamed.FrameObserverHost
import unnamed.FrameObserverOptions
import unnamed.FramePipelineConfigurer
import unnamed.FrameSpec
import unnamed.ResultCallback2
import unnamed.TrampolineExecutor
import unnamed.VideoCaptureController
import unnamed.VideoSessionController
import unnamed.VideoSource
import unnamed.VideoSourceSelection
import unnamed.YuvFrameObserver

@ServiceRegister(serviceInterface = ICameraCaptureService::class)
class CameraCaptureServiceImpl(
    sourceFactory: Function3<*, *, *, *>?,
    callback: Function2<*, *, *>? = null,
    followCameraSwitchFormat: Boolean = false
) : ICameraCaptureService, AsyncReleasable, CaptureLifecycle, CameraPreviewController,
    CaptureController, FramePipelineConfigurer, VideoSessionController, AsyncPlayerConfig,
    FrameObserverHost, CameraControl, VideoCaptureController {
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

    private var boundContext: Context? = null
    @Volatile
    internal var cameraSource: Camera2VideoSource? = null
    /**
     * Incremented by each stopCaptureAsync call that creates a new completion.
     */
    @Volatile
    private var captureCommandGeneration: Long = 0L
    /**
     * Later stop calls reuse this future unless it completed exceptionally. startCapture refuses
     * with -5 while captureStopPending reports a stop in progress.
     */
    @Volatile
    internal var captureStopCompletion: CompletableFuture<Unit>? = null
    private var pendingSelection: Pair<VideoSource, CompletableFuture<VideoSourceSelection>>? = null
    @Volatile
    private var processedOutputMirrorEnabled: Boolean = false
    private var processorConfigurationRevision: Long = 0L
    /**
     * While non-null, startCapture returns -5.
     */
    private var retiringResources: RetiringResources? = null
    @Volatile
    internal var selectedSpec: VideoSource? = null
    @Volatile
    private var standbyCamera: Camera2VideoSource? = null
    /**
     * While set, startCapture skips applyFormat; it is reset when a stop completes.
     */
    private var standbySwitchFormatPending: Boolean = false
    @Volatile
    private var texturePipelineEnabled: Boolean = false
    @Volatile
    internal var videoSession: DefaultVideoSession? = null
    @Volatile
    private var yuvFrameObserver: YuvFrameObserver? = null
    internal val component: String
    private val _videoParameters: MutableStateFlow<CameraVideoParameters>
    private val _captureFormat: MutableStateFlow<CameraCaptureFormat>
    /**
     * Used as the session-stop future when no session exists, so a stop still waits on it.
     */
    private var cleanupBarrier: CompletableFuture<Unit>
    private val commandQueue: CameraVideoCommandQueue
    private val callbackDispatcher: TrampolineExecutor
    @Volatile
    private var config: CameraCaptureConfig
    @Volatile
    private var yuvOutputMode: CameraYuvOutputMode
    /**
     * If set when a stop begins, selectedSpec is rolled back. It is cleared after the stop only if
     * no session existed or the session was not replaced meanwhile.
     */
    private val pendingSwitchOperation: AtomicReference<PendingOperation>
    @Volatile
    private var independentOutputConfig: FrameSpec? = null

    val captureFormatFlow: StateFlow<CameraCaptureFormat> get() = _captureFormat

    data class PendingOperation(
        val operationId: Long,
        val sourceGeneration: Long,
        val type: CameraOperationType,
        val targetFront: Boolean?
    )

    data class FrameObserverRegistration(
        val observer: FrameListener3,
        val options: FrameObserverOptions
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

    data class ReconfigureOperation(
        val operation: PendingOperation,
        val phase: ReconfigureOperationPhase
    )

    enum class ReconfigureOperationPhase {
        PENDING_FIRST_FRAME,
        READY_TO_COMPLETE
    }

    /**
     * lateinit properties throw if read before they are assigned.
     */
    class RetiringResources {
        lateinit var session: DefaultVideoSession
        lateinit var previewBinder: CameraPreviewBinder
        lateinit var camera: Camera2VideoSource
        @JvmField
        var released: Boolean = false
    }

    /**
     * 设置采集方向。
     */
    override fun setVideoCaptureOrientation(orientation: CameraCaptureOrientation): Int {
        KLog.i(CameraLog.Category.API.tag, CameraLog.d(component, setVideoCaptureOrientationMessage(orientation)))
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
                CameraLog.d(component, setVideoCaptureParametersInvalidMessage(width, height, fps, bitrate))
            )
            return -4
        }
        KLog.i(CameraLog.Category.API.tag, CameraLog.d(component, setVideoCaptureParametersMessage(width, height, fps, bitrate)))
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
                    enqueueShared(session, "configureIndependentOutput") { session.configureIndependentOutput(config) }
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
        getSession()?.setYuvObserver(observer)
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
                if (pendingSwitchOperation.get() != null) selectedSpec = shared?.snapshotState?.value?.activeSource ?: cameraSource?.config ?: selectedSpec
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
                                    DefaultVideoSession.failure(VideoFailureReason.RELEASED, "会话控制已关闭")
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
        val engineFront = cameraSource?.engine?.isFrontCamera()
        val currentFront = engineFront ?: config.isFrontCamera
        return selectCamera(!currentFront)
    }

    /**
     * Uses default capture options.
     */
    fun captureCurrentFrame(callback: ResultCallback2): Int = captureCurrentFrame(
        CameraFrameCaptureOptions(),
        callback
    )

    companion object
}
