/*
 * Carries a read-only snapshot of a camera texture pipeline's state for debugging. It holds sizes,
 * texture ids, counters, rates, timestamps, rotations, flags, per-stage timings and the last
 * error. Every field has a default, so an empty instance can be built, and previewOutputEnabled is
 * the only field that defaults to true.
 */
package unnamed

data class CameraTexturePipelineDebugInfo(
    val enabled: Boolean = false,
    val running: Boolean = false,
    val width: Int = 0,
    val height: Int = 0,
    val inputTextureId: Int = 0,
    val outputTextureId: Int = 0,
    val outputTextureTarget: Int = 0,
    val outputGeneration: Long = 0L,
    val frameCount: Long = 0L,
    val callbackFps: Float = 0f,
    val outputFps: Float = 0f,
    val lastCallbackWallClockMs: Long = 0L,
    val lastOutputWallClockMs: Long = 0L,
    val lastTimestampMs: Long = 0L,
    val lastTimestampNs: Long = 0L,
    val textureRotation: Int = 0,
    val inputTransformRotation: Int = 0,
    val hasGpuProcess: Boolean = false,
    val requiresExactYuvFrame: Boolean = false,
    val previewOutputEnabled: Boolean = true,
    val processedOutputMirrorEnabled: Boolean = false,
    val stageTimings: Map<String, Any?> = emptyMap(),
    val lastError: String? = null,
)
