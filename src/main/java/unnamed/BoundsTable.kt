/*
 * Histogram slots of LatencyStats: one counter per upper bound. The bounds are nanosecond
 * latencies in ascending order; the last one is Long.MAX_VALUE, so every sample finds a slot and
 * the slot array stays as long as the bounds array (PercentileTable needs both the same length).
 */
package unnamed

internal class BoundsTable {
    val slots = LongArray(bounds.size)

    companion object {
        @JvmField
        val bounds = longArrayOf(
            500_000L, 1_000_000L, 2_000_000L, 4_000_000L, 8_000_000L, 16_000_000L, 33_000_000L,
            50_000_000L, 100_000_000L, 200_000_000L, 500_000_000L, 1_000_000_000L, Long.MAX_VALUE
        )
    }
}
