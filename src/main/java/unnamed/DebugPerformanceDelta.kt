/*
 * Holds one set of performance figures; frame-rate and CPU values may be null, but the memory
 * values in MB never are.
 */
package unnamed

data class DebugPerformanceDelta(
    val captureFps: Float?,
    val textureOutputFps: Float?,
    val systemCpuPercentagePoints: Float?,
    val processCpuPercentagePoints: Float?,
    val totalPssMb: Float,
    val nativePssMb: Float,
    val nativeHeapAllocatedMb: Float,
)
