/*
 * Times one OrangeFilter call per frame (processImage2 or renderFrame2) for the debug timing panel.
 * record keeps running totals, the last frame, failures and the completion time, plus a ring of
 * the last 120 durations from which snapshot takes nearest-rank P50/P95/P99. All access is
 * synchronized, so a snapshot never sees the stores out of step.
 */
package unnamed

class FrameTracker {
    /** One read of a tracker; the percentiles are null until a sample exists. */
    data class Timing(
        val lastFrame: Long,
        val totalCount: Long,
        val failureCount: Long,
        val windowSampleCount: Int,
        val lastTimeNs: Long,
        val p50TimeNs: Long?,
        val p95TimeNs: Long?,
        val p99TimeNs: Long?,
        val lastCompletedAtNs: Long?,
    )

    private val samples = LongArray(WINDOW)
    private var size = 0
    private var head = 0
    private var totalCount = 0L
    private var failureCount = 0L
    private var lastFrame = 0L
    private var lastTimeNs = 0L
    private var lastCompletedAtNs: Long? = null

    /** Negative durations count as zero. */
    @Synchronized
    fun record(durationNs: Long, frame: Long, completedAtNs: Long, failed: Boolean) {
        val clamped = durationNs.coerceAtLeast(0L)
        totalCount++
        if (failed) failureCount++
        lastFrame = frame
        lastTimeNs = clamped
        lastCompletedAtNs = completedAtNs
        samples[head] = clamped
        head = (head + 1) % samples.size
        if (size < samples.size) size++
    }

    @Synchronized
    fun size(): Int = size

    @Synchronized
    fun snapshot(): Timing {
        val ordered = samples.copyOf(size).apply { sort() }
        return Timing(
            lastFrame = lastFrame,
            totalCount = totalCount,
            failureCount = failureCount,
            windowSampleCount = size,
            lastTimeNs = lastTimeNs,
            p50TimeNs = percentile(ordered, 50),
            p95TimeNs = percentile(ordered, 95),
            p99TimeNs = percentile(ordered, 99),
            lastCompletedAtNs = lastCompletedAtNs,
        )
    }

    private companion object {
        const val WINDOW = 120

        // Nearest rank, e.g. 120 samples at P95 give index 113.
        fun percentile(ordered: LongArray, p: Int): Long? {
            if (ordered.isEmpty()) return null
            return ordered[((ordered.size * p + 99) / 100 - 1).coerceAtLeast(0)]
        }
    }
}
