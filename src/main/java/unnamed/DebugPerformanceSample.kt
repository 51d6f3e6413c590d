/*
 * One sample of the debug performance panel, taken at elapsedRealtime: capture and render frame
 * rates and CPU loads (null when unknown), and the memory figures in MB.
 */
package unnamed

data class DebugPerformanceSample(
    val elapsedRealtime: Long,
    val captureFps: Float?,
    val renderFps: Float?,
    val systemCpuPercent: Float?,
    val processCpuPercent: Float?,
    val pssMb: Float,
    val nativeHeapMb: Float,
    val systemAvailableMb: Float,
)
