/*
 * Holds a nanosecond timing summary with lifetime totals, windowed percentiles and an optional
 * distribution, all zero or null by default.
 */
package unnamed

data class VideoTimingSnapshot(
    val samples: Long = 0L,
    val totalTimeNs: Long = 0L,
    val maximumTimeNs: Long = 0L,
    val lastTimeNs: Long = 0L,
    val windowSamples: Int = 0,
    val p50TimeNs: Long? = null,
    val p95TimeNs: Long? = null,
    val p99TimeNs: Long? = null,
    val lastCompletedAtNs: Long? = null,
    val distribution: PercentileTable? = null,
)
