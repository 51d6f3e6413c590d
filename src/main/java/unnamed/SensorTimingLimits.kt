/*
 * Sensor limits: an optional exposure range and maximum frame duration in nanoseconds, plus the
 * minimum focus distance.
 */
package unnamed

import kotlin.ranges.LongRange

data class SensorTimingLimits(
    val exposureRangeNs: LongRange?,
    val maxFrameDurationNs: Long?,
    val minFocusDistance: Float
)
