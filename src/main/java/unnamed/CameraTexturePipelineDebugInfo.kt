/*
 * Carries a read-only snapshot of a camera texture pipeline's state for debugging: whether it is
 * enabled and running, the configured, raw and output sizes, processed and dropped frame counts,
 * input and output rates, the last output timestamp, whether a processor is attached and frames
 * are flowing out, the preview and mirror flags, per-stage timings and the last error. Every field
 * has a default, so an empty instance can be built, and previewOutputEnabled is the only field
 * that defaults to true.
 */
package unnamed

data class CameraTexturePipelineDebugInfo(
    val enabled: Boolean = false,
    val running: Boolean = false,
    val configWidth: Int = 0,
    val configHeight: Int = 0,
    val rawWidth: Int = 0,
    val outputWidth: Int = 0,
    val outputHeight: Int = 0,
    val processedFrameCount: Long = 0L,
    val droppedFrameCount: Long = 0L,
    val inputFps: Float = 0f,
    val outputFps: Float = 0f,
    val lastOutputTimestampMs: Long = 0L,
    val lastOutputTimestampNs: Long = 0L,
    val processorAttached: Boolean = false,
    val frameOutputActive: Boolean = false,
    val previewOutputEnabled: Boolean = true,
    val processedOutputMirrorEnabled: Boolean = false,
    val stageTimings: Map<String, CameraStageTimingStats> = emptyMap(),
    val lastError: String? = null,
)
