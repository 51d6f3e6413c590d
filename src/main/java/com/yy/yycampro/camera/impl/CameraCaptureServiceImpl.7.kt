/*
 * Implements the camera capture service: it holds one capture configuration, pushes format and
 * frame-processor changes to the active video session, binds the preview view, feeds asynchronous
 * snapshot requests from pipeline frames, and answers exposure and white-balance queries from the
 * current session's controls. Mutating entry points take callbackDispatcher.lock and call
 * flushCallbacks in a finally block, so callbacks queued while the lock was held run after it is
 * released, even on early returns. Asynchronous work records the session, a generation or a
 * revision when it starts and checks them on completion, so a stale result never overwrites newer
 * state. Query methods read the session from getSession and fall back to fixed defaults when it
 * returns null.
 */
package com.yy.yycampro.camera.impl

import android.hardware.camera2.CameraCharacteristics
import android.view.View
import com.yy.yycampro.camera.api.CameraCaptureState
import com.yy.yycampro.camera.api.CameraOperationStatus
import com.yy.yycampro.camera.api.ICameraCaptureService
import com.yy.yycampro.camera.impl.capture.Camera2VideoSource
import com.yy.yycampro.camera.impl.capture.CameraPreviewBinder
import com.yy.yycampro.camera.impl.capture.CameraPreviewView
import com.yy.yycampro.camera.log.CameraLog
import com.yy.yycampro.video.api.VideoFailureReason
import com.yy.yycampro.video.api.VideoSessionException
import com.yy.yycampro.video.pipeline.DefaultVideoSession
import com.yy.yycampro.video.pipeline.VideoGlPipeline
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import tv.athena.annotation.ServiceRegister
import unnamed.AsyncReleasable
import unnamed.AsyncSnapshotChannel
import unnamed.AsyncSnapshotObserver
import unnamed.CameraAsyncSnapshot
import unnamed.CameraAwbBaseline
import unnamed.CameraCaptureConfig
import unnamed.CameraCaptureFormat
import unnamed.CameraChecks
import unnamed.CameraControl
import unnamed.CameraFrameCaptureOptions
import unnamed.CameraFrameSnapshot
import unnamed.CameraPreviewController
import unnamed.CameraValueRange
import unnamed.CameraVideoParameters
import unnamed.CameraWhiteBalanceCalibrationInfo
import unnamed.CaptureController
import unnamed.CaptureLifecycle
import unnamed.ColorCalibrationInterpolator
import unnamed.ColorCalibrationReader
import unnamed.FrameCaptureCallback
import unnamed.FrameObserver
import unnamed.FrameObserverHost
import unnamed.FrameObserverOptions
import unnamed.FramePipelineConfigurer
import unnamed.FrameProcessor3
import unnamed.FrameSpec
import unnamed.PipelineFrame
import unnamed.PreviewBindResult
import unnamed.PreviewListener
import unnamed.SnapshotOutputSpec
import unnamed.VideoAudioSnapshot
import unnamed.VideoCaptureController
import unnamed.VideoSessionController
import unnamed.VideoSource
import unnamed.ViewCallbacks
import unnamed.TrampolineExecutor

/**
 * Registered as the ICameraCaptureService implementation; one object serves every listed
 * capability interface, so all of them share the fields below.
 */
@ServiceRegister(serviceInterface = ICameraCaptureService::class)
class CameraCaptureServiceImpl :
    ICameraCaptureService,
    AsyncReleasable,
    CaptureLifecycle,
    CameraPreviewController,
    CaptureController,
    FramePipelineConfigurer,
    VideoSessionController,
    CameraAsyncSnapshot,
    FrameObserverHost,
    CameraControl,
    VideoCaptureController {
    companion object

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
        @JvmField val operation: CameraOperation,
        @JvmField val phase: ReconfigureOperationPhase
    )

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

    @Volatile private var asyncSnapshotObserver: AsyncSnapshotObserver? = null
    private var boundPreviewView: CameraPreviewView? = null
    /**
     * Captured when an asynchronous reconfiguration starts and compared when it completes; a
     * mismatch makes the result count as belonging to an outdated command.
     */
    @Volatile private var captureCommandGeneration = 0L
    // 业务传入的处理入口；null 表示不把原始帧交给业务。
    @Volatile private var frameProcessor: FrameProcessor3? = null
    @Volatile private var glPipeline: VideoGlPipeline? = null
    @Volatile private var previewMirrorEnabled = false
    @Volatile internal var previewStarted = false
    // 每次配置处理器递增；只有仍等于最新值的完成结果才允许回滚。
    private var processorConfigurationRevision = 0L
    @Volatile internal var selectedSpec: VideoSource? = null
    /**
     * Passed to beginReconfigureOperation so the restart operation is tied to the source
     * generation current at that moment.
     */
    @Volatile internal var sourceGeneration = 0L
    @Volatile private var texturePipelineEnabled = false
    @Volatile internal var videoSession: DefaultVideoSession? = null
    internal val component: String = "CameraCaptureServiceImpl"

    @Volatile private var config: CameraCaptureConfig = CameraCaptureConfig()
    /**
     * Seeded from the initial config and re-emitted by updateCaptureConfig on each accepted
     * change. tryEmit on a MutableStateFlow always succeeds and keeps only the newest value.
     */
    private val _videoParameters = MutableStateFlow(CameraVideoParameters.from(config))
    private val _captureFormat = MutableStateFlow(CameraCaptureFormat(config.width, config.height, config.frameRate))
    private val callbackDispatcher = TrampolineExecutor()
    /**
     * Starts completed. If it ends exceptionally, the next updateCaptureConfig proceeds even when
     * the config is unchanged, and it reapplies the processor configuration before the output
     * config.
     */
    private var sessionConfigurationCompletion: CompletableFuture<Unit> = CompletableFuture.completedFuture(Unit)
    internal val _audioState = MutableStateFlow(VideoAudioSnapshot())
    /**
     * Holds the source id only while withProcessingSource runs a block on the current thread.
     */
    private val processingSourceId = ThreadLocal<String>()
    @Volatile private var asyncSnapshotOptions = FrameSpec()
    private val asyncSnapshotChannel = AsyncSnapshotChannel()
    @Volatile private var previewOutputEnabled = false
    /**
     * Copy-on-write lists let listeners be added or removed from any thread while dispatch
     * iterates a stable snapshot.
     */
    private val frameObservers = CopyOnWriteArrayList<FrameObserverRegistration>()
    private val previewListeners = CopyOnWriteArrayList<PreviewListener>()
    private val cameraEventHandlers = CopyOnWriteArrayList<ViewCallbacks>()
    /**
     * Non-null while a reconfiguration restart is pending; updateCaptureConfig refuses new configs
     * with -1 until it is cleared.
     */
    private val reconfigureOperation = AtomicReference<ReconfigureOperation?>()

    override val audioState: StateFlow<VideoAudioSnapshot>
        get() = _audioState

    // 返回 0 表示成功；-5 表示正在停止采集；-1 表示切换摄像头或重配置进行中。
    private fun updateCaptureConfig(nextConfig: CameraCaptureConfig): Int {
        val callbackDispatcher = this.callbackDispatcher
        try {
            synchronized(callbackDispatcher.lock) {
                val session = getSession()
                if (session != null) {
                    val result = toCameraApiResult(
                        session.controls.updateOutputFormat(nextConfig.width, nextConfig.height, nextConfig.frameRate)
                    )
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
                if (!isCameraSwitching() && reconfigureOperation.get() == null) {
                    config = nextConfig
                    _videoParameters.tryEmit(CameraVideoParameters.from(config))
                    _captureFormat.tryEmit(CameraCaptureFormat(config.width, config.height, config.frameRate))
                    configurePreview(config, previewOutputEnabled, previewMirrorEnabled)
                    val videoSession = this.videoSession
                    // A restart is needed only when a session exists and capture is RUNNING or
                    // PAUSED; in other states only the output config is reapplied.
                    val restartCapture = videoSession != null &&
                        (getState().value == CameraCaptureState.RUNNING || getState().value == CameraCaptureState.PAUSED)
                    if (videoSession != null) {
                        val wasPaused = getState().value == CameraCaptureState.PAUSED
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
                                DefaultVideoSession.submit(videoSession, { videoSession.applyOutputConfig(outputConfig) }, 3)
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
                                                videoSession.sessionState.value.source == selectedSpec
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
            callbackDispatcher.flushCallbacks()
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
        val frameCallback: ((PipelineFrame) -> Unit)? = if (asyncSnapshotObserver != null) {
            { frame ->
                val asyncSnapshotChannel = asyncSnapshotChannel
                val timestamp = frame.timestamp
                val timestampNs = timestamp.timestampNs
                val snapshot = CameraFrameSnapshot(
                    frame.textureId,
                    frame.width,
                    frame.height,
                    timestamp.sequence,
                    timestampNs / 1000000L,
                    timestampNs
                )
                synchronized(asyncSnapshotChannel.lock) {
                    // 只有存在待处理的快照请求时才接收帧；被覆盖的旧帧计为丢弃。
                    if (asyncSnapshotChannel.pendingRequest.get() != null) {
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
            val outputSpec = SnapshotOutputSpec(asyncSnapshotOptions.width, asyncSnapshotOptions.height)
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
        if (getState().value == CameraCaptureState.RUNNING) {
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
                return getPreviewBinding().bind(boundPreviewView)
            }
        } finally {
            callbackDispatcher.flushCallbacks()
        }
    }

    /**
     * Captures from whichever output the preview binding currently has active; the returned code
     * comes from that binding.
     */
    fun captureCurrentFrame(options: CameraFrameCaptureOptions, callback: FrameCaptureCallback): Int {
        val previewBinding = getPreviewBinding()
        return previewBinding.capture(previewBinding.activeOutput, options, callback)
    }

    /**
     * The new processor and texture flag take effect immediately, then the session is updated
     * asynchronously. On failure they roll back only if no later call changed the revision and the
     * session is the same. Example: call A gets revision 1, call B gets revision 2; if A fails
     * afterwards, B's values stay. The returned future comes from thenApply, so completing it from
     * outside does not complete the internal one.
     */
    override fun configureFramePipelineAsync(
        processor: FrameProcessor3?,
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
                                val latest = revision == processorConfigurationRevision &&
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
                            callbackDispatcher.flushCallbacks()
                        }
                    }
            }
        } finally {
            callbackDispatcher.flushCallbacks()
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
            val primary = ColorCalibrationReader.read(characteristics, true)
            val secondary = ColorCalibrationReader.read(characteristics, false)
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
        return getControlCapabilities().exposureDurationRange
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
}
