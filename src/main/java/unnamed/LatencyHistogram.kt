/*
 * The last latency samples (ns) of one camera capture stage, kept in a ring; readers lock on the
 * histogram to copy them. percentile reads a sorted copy, nearest rank.
 */
package unnamed

class LatencyHistogram(capacity: Int = 256) {
    val samples = LongArray(capacity)
    var count = 0
    var next = 0

    @Synchronized
    fun record(valueNs: Long) {
        samples[next] = valueNs
        next = (next + 1) % samples.size
        if (count < samples.size) count++
    }

    companion object {
        fun percentile(sorted: LongArray, fraction: Double): Long {
            if (sorted.isEmpty()) return 0L
            val index = (Math.ceil(fraction * sorted.size).toInt() - 1).coerceIn(0, sorted.size - 1)
            return sorted[index]
        }
    }
}

/** Layout of one YUV plane of a captured image. */
data class YuvPlaneDebugInfo(val rowStride: Int, val pixelStride: Int, val capacityBytes: Int)
