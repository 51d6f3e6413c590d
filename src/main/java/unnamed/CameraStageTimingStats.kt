/*
 * Holds a sample count with median, p95, p99 and maximum stage durations in milliseconds.
 */
package unnamed

data class CameraStageTimingStats(
    val sampleCount: Int,
    val p50Ms: Float,
    val p95Ms: Float,
    val p99Ms: Float,
    val maxMs: Float,
)
