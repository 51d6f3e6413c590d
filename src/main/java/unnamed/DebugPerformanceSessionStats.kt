/*
 * Extremes of the debug performance panel's session: how many samples were taken, the lowest
 * capture frame rate and the peak memory and CPU loads seen.
 */
package unnamed

data class DebugPerformanceSessionStats(
    val sampleCount: Int = 0,
    val minCaptureFps: Float? = null,
    val peakPssMb: Float = 0f,
    val peakCpuPercent: Float = 0f,
    val peakSystemCpuPercent: Float = 0f,
)
