/*
 * Immutable snapshot of one capture session's performance, combining the configured size and fps,
 * the active fps range bounds, failure and buffer-loss counters, startup timings and the YUV,
 * texture and async-frame sub-reports; as a data class it gets equality, copy and toString over
 * all fields.
 */
package unnamed

import com.yy.yycampro.camera.api.CameraCaptureState

data class CameraCapturePerformanceInfo(
    val sampleElapsedRealtimeMs: Long,
    val state: CameraCaptureState,
    val sessionGeneration: Int,
    val configuredWidth: Int,
    val configuredHeight: Int,
    val targetFps: Int,
    val selectedFps: Int,
    val activeFpsRangeLower: Int,
    val activeFpsRangeUpper: Int,
    val captureResults: FrameRateSample,
    val captureFailureCount: Long,
    val bufferLostCount: Long,
    val configureFailureCount: Long,
    val configureDurationMs: Float,
    val firstFrameDurationMs: Float,
    val sessionStartupDurationMs: Float,
    val lastSensorTimestampNs: Long,
    val yuv: CameraPerformanceInfo,
    val texturePipeline: CameraTexturePipelinePerformanceInfo,
    val asyncSnapshot: CameraAsyncFrameSnapshotDebugInfo,
)
