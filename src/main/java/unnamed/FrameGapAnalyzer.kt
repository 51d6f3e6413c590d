/*
 * Records the time gap between consecutive frame callbacks and judges whether those gaps are
 * irregular. doFrame fills a queue of at most 300 (timestamp, gap) pairs. process takes the pairs
 * near a given time and computes min, max, average, standard deviation and coefficient of
 * variation. It writes these to the caller's map and the log, and flags a warning when the
 * coefficient exceeds FpsConfig.cvThreshold. reset clears both the queue and the last frame time.
 */
package unnamed

import java.util.Locale

class FrameGapAnalyzer : FrameProcessor {
    val samples = BoundedQueue<Pair<Long, Int>>(300)

    var lastFrameTime: Long = 0L

    override fun process(
        s: String,
        l: Long,
        map: HashMap<String, String>
    ): Pair<Boolean, String> {
        val windowMs = FpsConfig.windowMs
        val expectedFactor = FpsConfig.expectedFactor

        // With too few samples, process returns no warning and an empty string. For example,
        // windowMs 2000 and expectedFactor 61 require 2 * 60 = 120 samples.
        if (samples.queue.size < windowMs / 1000 * (expectedFactor - 1)) {
            return false to ""
        }


        val halfWindowMs = windowMs / 2
        val gaps = samples.queue.toList()
            .filter { kotlin.math.abs(l - it.first) <= halfWindowMs }
            .map { it.second }
            .toIntArray()

        val warnGaps = gaps.filter { gap ->
            gap - FpsConfig.expectedFps > FpsConfig.tolerance
        }.toIntArray()

        val expectedFps = FpsConfig.expectedFps
        val max = warnGaps.maxOrNull() ?: 0
        val min = warnGaps.minOrNull() ?: 0
        val avg = if (gaps.isEmpty()) 0.0 else gaps.average()
        val sd = gaps.toList().standardDeviation()
        // This is the coefficient of variation as a percentage: gaps averaging 100 with a
        // deviation of 15 give 15.0.
        val cv = gaps.toList().standardDeviation() / gaps.toList().average() * 100

        val isWarning = cv > FpsConfig.cvThreshold

        map["b9"] = min.toString()
        map["b10"] = max.toString()
        map["b11"] = formatTwoDecimals(avg)
        map["b12"] = warnGaps.joinToString()
        map["b13"] = formatTwoDecimals(cv)

        val log = mutableMapOf<String, String>(
            "expected" to expectedFps.toString(),
            "max" to max.toString(),
            "min" to min.toString(),
            "average" to formatTwoDecimals(avg),
            "cv" to formatTwoDecimals(cv),
            "st" to formatTwoDecimals(sd),
            "warning" to warnGaps.contentToString()
        )

        PerfLog.d("FrameGapAnalyzer", log.toString())
        return isWarning to log.toString()
    }

    override fun doFrame(frameTimeNanos: Long) {
        // Zero means no earlier frame since construction or reset, so the first frame only sets
        // lastFrameTime.
        if (lastFrameTime != 0L) {
            val frameInfo: Pair<Long, Int> = System.currentTimeMillis() to (frameTimeNanos - lastFrameTime).toInt()
            val queue = samples.queue
            // drop the oldest sample once the queue is full
            if (queue.remainingCapacity() == 0) {
                queue.poll()
            }
            queue.offer(frameInfo)
        }
        lastFrameTime = frameTimeNanos
    }

    override fun reset() {
        lastFrameTime = 0L
        samples.queue.clear()
    }

    override fun name() = "gap"

    override fun toString(): String {
        return "FrameGapAnalyzer"
    }

    companion object {
        /**
         * Locale.ENGLISH keeps a dot as the decimal separator, so 16.666 always prints as "16.67".
         */
        @JvmStatic
        fun formatTwoDecimals(d: Double): String = String.format(Locale.ENGLISH, "%.2f", d)
    }
}
