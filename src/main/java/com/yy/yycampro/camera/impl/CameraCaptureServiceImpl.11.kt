/*
 * Implements the camera capture service behind many narrow interfaces: it forwards camera tuning
 * calls to the current session's controls and keeps capture, preview, audio and frame-processing
 * settings in fields that later preview and session setup read. Camera control calls return
 * integer status codes, which the session controls produce or which checks here produce first, and
 * they clear cached colour data after a colour change succeeds. Configuration calls change shared
 * fields while holding the callback dispatcher's lock. They then drain that dispatcher in a
 * finally block, so queued callbacks run after the lock is released, including on early return or
 * exception. Async variants hand back futures from preview configuration, the audio coordinator or
 * an already completed result.
 */
package com.yy.yycampro.camera.impl

import android.content.Context
import android.view.View
import com.yy.yycampro.camera.api.CameraAwbPreset
import com.yy.yycampro.camera.api.CameraPreviewScaleMode
import com.yy.yycampro.camera.api.ICameraCaptureService
import com.yy.yycampro.camera.impl.capture.CameraPreviewView
import com.yy.yycampro.camera.log.CameraLog
import com.yy.yycampro.video.pipeline.DefaultVideoSession
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.flow.MutableStateFlow
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import unnamed.ActionDispatcher
import unnamed.AsyncPlayerConfig
import unnamed.AsyncReleasable
import unnamed.AwbLockUpdate
import unnamed.CameraCallbackLambda
import unnamed.CameraCaptureFormat
import unnamed.CameraCaptureFunction
import unnamed.CameraControl
import unnamed.CameraPreviewController
import unnamed.CaptureController
import unnamed.CaptureLifecycle
import unnamed.CaptureSettingsAction
import unnamed.CompletionCallback
import unnamed.ConsumerAdapter
import unnamed.ControlFlagRequest
import unnamed.DispatchLambda
import unnamed.FileAudioSink
import unnamed.FloatSettingRequest
import unnamed.FrameObserverHost
import unnamed.FramePipelineConfigurer
import unnamed.FrameProcessor
import unnamed.FunctionAdapter
import unnamed.PresetStateUpdate
import unnamed.Resolver
import unnamed.ResultMapper
import unnamed.SettingValueUpdate
import unnamed.SwitchedFunction
import unnamed.TorchStateUpdate
import unnamed.TrackScheduler
import unnamed.TrampolineExecutor
import unnamed.UnitMapper
import unnamed.VideoAudioSnapshot
import unnamed.VideoCaptureController
import unnamed.VideoSessionConfig
import unnamed.VideoSessionController
import unnamed.matches

/**
 * One instance serves every listed interface, so all of them share the same state. The `config`
 * field must be assigned before any method that reads it is called, or Kotlin throws
 * UninitializedPropertyAccessException.
 */
@ServiceRegister(serviceInterface = ICameraCaptureService::class)
public class CameraCaptureServiceImpl internal constructor() :
    ICameraCaptureService,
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
    /**
     * Current session configuration. `setCaptureFormat` and `setPreviewScaleModeAsync` derive new
     * copies from it, and the preview calls pass it to `configurePreview`.
     */
    @Volatile private lateinit var config: VideoSessionConfig

    @Volatile private var videoSession: DefaultVideoSession? = null

    @Volatile private var frameProcessor: FrameProcessor? = null

    @Volatile private var externalSourceFactory: Resolver? = null

    /**
     * Read in `setLocalVideoCanvas`, where it replaces whatever texture-pipeline flag the caller's
     * config carried.
     */
    @Volatile private var texturePipelineEnabled: Boolean = false

    private var boundContext: Context? = null

    private var boundPreviewView: CameraPreviewView? = null
    private lateinit var callbackDispatcher: TrampolineExecutor

    /**
     * Set directly by `setFileAudioEnabled` only when no audio coordinator exists.
     */
    @Volatile private var fileAudioEnabled: Boolean = false

    @Volatile private var previewOutputEnabled: Boolean = false

    @Volatile private var previewMirrorEnabled: Boolean = false

    /**
     * OR-ed with the caller's mirror flag when a preview view is bound, so either source can turn
     * mirroring on.
     */
    @Volatile private var processedOutputMirrorEnabled: Boolean = false

    /**
     * Written under the dispatcher lock together with `config`, which also receives the same mode.
     */
    private var previewScaleOverride: CameraPreviewScaleMode? = null
    private var audioCoordinator: TrackScheduler? = null
    /**
     * Bumped on every `setFrameProcessor` call, even when the same processor is passed again.
     */
    private var processorConfigurationRevision: Long = 0L
    /**
     * While non-null, `setLocalVideoCanvas` refuses with -5 before touching any binding.
     */
    private var retiringResources: RetiringResources? = null
    private lateinit var _audioState: MutableStateFlow<VideoAudioSnapshot>
    private lateinit var component: String

    /**
     * Changed by `setFileAudioSink` only while no video session exists.
     */
    @Volatile
    private var fileAudioSink: FileAudioSink? = null

    override fun setCameraTemperature(temperature: Float): Int {
        // Returns -2 when there is no session. Range is checked before capability, so 1500 on an
        // unsupported device gives -4, while 5000 on that device gives -3.
        val session = this.session ?: return -2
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
        val session = this.session ?: return -2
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
        val session = this.session ?: return -2
        // All work and the status code come from the session controls; this method only supplies
        // -2 when no session exists.
        return session.controls.restoreAutoWhiteBalance()
    }

    override fun setCameraWhiteBalanceGains(gains: List<Float>): Int {
        val session = this.session ?: return -2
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
        val result = controls.applyRequest(CameraCallbackLambda(controls, 5, baseline, gains))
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
        val session = this.session ?: return -2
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
        val session = this.session ?: return -2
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
        val session = this.session ?: return -2f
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
            CameraLog.format(component, captureFormatMessage(format))
        )

        // Only width, height and fps change; every other field comes from the current `config`,
        // and the result is normalized before it is applied.
        return updateCaptureConfig(
            normalizeConfig(
                config.copyWith(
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
                        .whenComplete(ConsumerAdapter(20, CompletionCallback(5, this, coordinator)))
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
                        val pending = coordinator?.enqueue<Unit>(ActionDispatcher(10, coordinator, sink))
                            ?: CompletableFuture.completedFuture(Unit)
                        pending
                            .thenApply(CameraCaptureFunction(8, DispatchLambda(14, this, sink)))
                            .thenApplyAsync(CameraCaptureFunction(9, ResultMapper(2)))
                    } else {
                        outputRequiresStop()
                    }
            }
        } finally {
            callbackDispatcher.drain()
        }
        return result
    }

    override fun setFrameProcessor(processor: FrameProcessor?) {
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
                    previewBinding.attach(null)
                    return 0
                }

                // For example, if processed-output mirroring is on and `config.mirrorEnabled` is
                // false, the session config still gets mirroring enabled.
                val usePreviewTextureTarget = texturePipelineEnabled
                val previewMirrorRequested = processedOutputMirrorEnabled || config.mirrorEnabled
                val sessionConfig = normalizeConfig(
                    config.copyWith(
                        texturePipelineEnabled = usePreviewTextureTarget,
                        mirrorEnabled = previewMirrorRequested
                    )
                )

                KLog.i(
                    CameraLog.Category.API.tag,
                    CameraLog.format(component, localVideoCanvasMessage(sessionConfig, this))
                )

                // A passed `CameraPreviewView` is reused. Any other view type is replaced by a new
                // preview view built from the given context, not the application context.
                val view = previewView as? CameraPreviewView
                    ?: CameraPreviewView(context)
                boundContext = context.applicationContext
                boundPreviewView = view
                ensureVideoSession(context.applicationContext, sessionConfig)
                previewBinding.attach(view)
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
        CameraLog.log(CameraLog.Category.API, component) { previewOutputMessage(enabled) }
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
                config = config.copyWith(previewScaleMode = mode)
                return configurePreview()
            }
        } finally {
            callbackDispatcher.drain()
        }
    }
}
