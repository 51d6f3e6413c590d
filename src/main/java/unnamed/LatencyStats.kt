/*
 * Records latency samples under a single lock and hands out snapshots. Each snapshot carries
 * running totals and the histogram slots, and, on request, exact percentiles over the most recent
 * samples. record updates every store in one synchronized step, so a snapshot never sees them out
 * of step with each other.
 */
package unnamed

/**
 * Internal, thread-safe latency recorder.
 *
 * Two stores coexist:
 * - fixed-bound histogram for aggregate percentiles that do not expire as the
 *   rolling window fills;
 * - a 120-sample ring for exact P50/P95/P99 of the most recent samples.
 *
 * All access is synchronized, so there are no lost updates.
 */
internal class LatencyStats {
    private var count = 0L
    private var total = 0L
    private var max = 0L
    private var last = 0L
    private var extra = 0L

    private val samples = LongArray(WINDOW)
    private val histogram = BoundsTable()
    private var size = 0
    private var head = 0

    @Synchronized
    fun record(latencyMs: Long, extraMs: Long) {
        // Negative latencies count as zero in the total, the max, the histogram and the ring.
        val clamped = latencyMs.coerceAtLeast(0)
        count++
        total += clamped
        if (clamped > max) max = clamped
        last = clamped
        extra = extraMs
        // Slot of the first bound that is not below the value
        var index = BoundsTable.bounds.binarySearch(clamped)
        val slots = histogram.slots
        // On a miss binarySearch returns minus the insertion point minus one, so -3 becomes slot
        // 2. An exact match keeps its own index, so a value equal to a bound lands in that bound's
        // slot.
        if (index < 0) index = -index - 1
        slots[index]++
        samples[head] = clamped
        // Wraps to 0 after slot 119, so the 121st sample overwrites the oldest one.
        head = (head + 1) % samples.size
        if (size < samples.size) size++
    }

    /**
     * When [withPercentiles] is false, skips copying the 120-sample ring and the
     * O(n log n) sort.
     */
    @Synchronized
    fun snapshot(withPercentiles: Boolean): VideoTimingSnapshot {
        // With no samples yet, a percentile request also takes this path, so the window fields
        // keep their defaults and extraLastMs stays null.
        if (!withPercentiles || size == 0) {
            return VideoTimingSnapshot(
                samples = count,
                totalTimeNs = total,
                maximumTimeNs = max,
                lastTimeNs = last,
                lastCompletedAtNs = if (count == 0L) null else extra,
                distribution = PercentileTable(BoundsTable.bounds, histogram.slots)
            )
        }
        // Before the ring fills, the filled slots are exactly 0 until size-1. After that every
        // slot counts, so rotation order is irrelevant once sorted.
        val ordered = samples.copyOf(size)
        ordered.sort()
        return VideoTimingSnapshot(
            samples = count,
            totalTimeNs = total,
            maximumTimeNs = max,
            lastTimeNs = last,
            windowSamples = size,
            p50TimeNs = percentile(ordered, this, 50),
            p95TimeNs = percentile(ordered, this, 95),
            p99TimeNs = percentile(ordered, this, 99),
            lastCompletedAtNs = extra,
            distribution = PercentileTable(BoundsTable.bounds, histogram.slots)
        )
    }

    companion object {
        private const val WINDOW = 120

        private fun percentile(ordered: LongArray, stats: LatencyStats, p: Int): Long {
            val size = stats.size
            // Nearest-rank index. With size 120 and p 95, (11400+99)/100-1 gives 113; with size 1
            // and p 50, (50+99)/100-1 gives 0.
            val rank = ((size * p + 99) / 100 - 1).coerceAtLeast(0)
            return ordered[rank]
        }
    }
}
