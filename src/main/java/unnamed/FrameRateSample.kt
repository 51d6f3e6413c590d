/*
 * One reading of a FrameRateCounter: how many frames it counted, its fps estimate and the latest
 * caller timestamp.
 */
package unnamed

data class FrameRateSample(
    val updateCount: Long = 0L,
    val fpsEstimate: Float = 0f,
    val timestamp: Long = 0L,
) {
    val fps: Float get() = fpsEstimate
}
