/*
 * Holds a camera capture service that negotiates formats when switching to a Camera2 source,
 * builds camera sources that carry control settings across rebuilds, normalizes capture configs,
 * and fans frames out to observers with failure and slowness logging. The methods share mutable
 * state: `config`, `cameraSource`, `sourceGeneration`, `retiredCameraControls`, `pendingSelection`
 * and the pipeline and mirror flags. `config` is lateinit and `boundContext` is nullable, so both
 * must be set before `newCameraSource`, `outputConfig` or `negotiateSwitchFormat` run. Output
 * changes are gated on `outputConfigurationIdle`, and callers are refused through
 * `outputRequiresStop`.
 */
package com.yy.yycampro.camera.impl

import android.content.Context
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraManager
import com.yy.yycampro.camera.api.CameraCaptureOrientation
import com.yy.yycampro.camera.api.CameraVideoSessionMode
import com.yy.yycampro.camera.api.FrameStage
import com.yy.yycampro.camera.api.ICameraCaptureService
import com.yy.yycampro.camera.impl.capture.Camera2VideoSource
import com.yy.yycampro.camera.impl.capture.CaptureOutput
import com.yy.yycampro.camera.log.CameraLog
import com.yy.yycampro.video.api.VideoFailureReason
import com.yy.yycampro.video.api.VideoSessionException
import com.yy.yycampro.video.api.VideoSessionState
import com.yy.yycampro.video.pipeline.DefaultVideoSession
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.flow.MutableStateFlow
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import unnamed.AsyncPlayerConfig
import unnamed.AsyncReleasable
import unnamed.Camera2ControlRequestSnapshot
import unnamed.CameraCapabilities
import unnamed.CameraCaptureConfig
import unnamed.CameraCaptureFormat
import unnamed.CameraControl
import unnamed.CameraParameterSnapshot
import unnamed.CameraPreviewController
import unnamed.CameraStageTimingStats
import unnamed.CameraTextureFrame
import unnamed.CameraVideoParameters
import unnamed.CaptureController
import unnamed.CaptureLifecycle
import unnamed.FrameData
import unnamed.FrameObserver
import unnamed.FrameObserverHost
import unnamed.FrameObserverOptions
import unnamed.FramePipelineConfigurer
import unnamed.FrameSpec
import unnamed.ResolutionMatcher
import unnamed.VideoCaptureController
import unnamed.VideoPipelineSnapshot
import unnamed.VideoSessionController
import unnamed.VideoSource
import unnamed.VideoSourceSelection
import unnamed.VideoTimingSnapshot

/**
 * 项目内视频录制服务实现。
 */
@ServiceRegister(serviceInterface = ICameraCaptureService::class)
class CameraCaptureServiceImpl :
    ICameraCaptureService,
    AsyncReleasable,
    CaptureLifecycle,
    CameraPreviewController,
    VideoCaptureController,
    AsyncPlayerConfig,
    FramePipelineConfigurer,
    VideoSessionController,
    FrameObserverHost,
    CameraControl,
    CaptureController {
    /**
     * Component tag passed to every `CameraLog` call in this class.
     */
    private val component = "CaptureService"
    /**
     * While null, `notifyCameraParametersChanged` derives parameters from `config` instead.
     */
    private val _videoParameters = MutableStateFlow<CameraVideoParameters?>(null)

    /**
     * When this yields a non-null list for a camera id, negotiation uses that list and has no
     * capabilities, so the rejection detail is not logged.
     */
    private val cameraFormatProvider: ((Context, String) -> List<FrameData>?)? = null

    /**
     * Reading this before first assignment throws `UninitializedPropertyAccessException`.
     */
    @Volatile private lateinit var config: CameraCaptureConfig
    private var boundContext: Context? = null
    @Volatile private var cameraSource: Camera2VideoSource? = null
    /**
     * Stamps each source's retire callback, so only the source of the current generation can write
     * `retiredCameraControls`.
     */
    @Volatile private var sourceGeneration = 0L
    /**
     * Camera id paired with the last control snapshot from a retired source; it is reused only
     * when no source exists and the id matches.
     */
    @Volatile private var retiredCameraControls: Pair<String, Camera2ControlRequestSnapshot>? = null
    /**
     * While non-null, output configuration is treated as not idle.
     */
    private var pendingSelection: Pair<VideoSource, CompletableFuture<VideoSourceSelection>>? = null
    /**
     * OR-ed into every normalized config, so this can turn the texture pipeline on but never off.
     */
    @Volatile private var texturePipelineEnabled = false
    @Volatile private var processedOutputMirrorEnabled = false
    /**
     * When null, `outputConfig` builds a spec from `config`.
     */
    @Volatile private var independentOutputConfig: FrameSpec? = null

    companion object

    /**
     * Pairs an observer with its options; `stage` selects which frames it receives and
     * `slowThresholdMs` sets its slow-callback warning.
     */
    data class FrameObserverRegistration(
        val observer: FrameObserver,
        val options: FrameObserverOptions,
    )

    /**
     * Mutable holder for one session's objects; `released` is a plain flag with no
     * synchronization.
     */
    class SessionHandles {
        var videoSession: DefaultVideoSession? = null
        var captureOutput: CaptureOutput? = null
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
            val probe = capabilities.probe(requested.width, requested.height, requested.fps)
            KLog.i(
                CameraLog.Category.CAPTURE.tag,
                CameraLog.format(
                    component,
                    "切摄原规格拒绝 " + capabilities.describeRejection(
                        spec.cameraId,
                        requested.width,
                        requested.height,
                        requested.fps,
                        probe.reason
                    ).text()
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
            currentSource.engine.snapshotControls()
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
            getSession()?.isFrontCamera() ?: config.isFrontCamera,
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
                    registration.options.slowThresholdMs
                ) {
                    observer.onFrame(frame)
                }
            }
        }
    }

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
            if (!snapshot.busy &&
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
            timing.sampleCount,
            (timing.p50Nanos ?: 0L) / 1E06F,
            (timing.p95Nanos ?: 0L) / 1E06F,
            (timing.maxNanos ?: 0L) / 1E06F,
            timing.avgNanos / 1E06F
        )
        // Without a snapshot the result is an empty map rather than zeroed entries.
        if (info == null) {
            return emptyMap()
        }
        return mapOf(
            "frameProcessWall" to convert(info.processWall),
            "frameOutputWall" to convert(info.outputWall)
        )
    }

}
