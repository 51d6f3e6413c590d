/*
 * Frame-rate thresholds handed to the video effect engine: the expected frame rate, how often the
 * frame statistics are dumped, the largest allowed frame gap, the frame-gap variation trigger and
 * the frame-rate drop (percent) that counts as a warning. Same values as the beauty PerfConfig.
 */
package unnamed

data class PerformanceConfig(
    val expectedFrameRate: Int,
    val dumpInterval: Int,
    val frameGapWarn: Int,
    val cvTriggerValue: Int,
    val frameRateDropPercentageWarn: Float,
)
