/*
 * Holds the latest baseline, which is a frame count sampled at a given time for one identity of
 * session, source, statistics, capture and output, along with the frame statistics. It also checks
 * that two timestamps form a valid window.
 */
package com.yy.yycampro.home.main.ui.debug

import unnamed.FrameSpec
import unnamed.FrameStatistics

internal class BaselineTracker {
    var baseline: Baseline? = null
    var statistics: FrameStatistics? = null

    /**
     * Example: 1.0 s and 2.5 s, given in ns, pass the check. A first time of 0 always fails.
     */
    companion object {
        // 两个时间点有序且间隔不超过 2 秒
        fun isValidTimeRange(firstTimeNs: Long, lastTimeNs: Long): Boolean =
            firstTimeNs > 0L &&
                firstTimeNs <= lastTimeNs &&
                lastTimeNs - firstTimeNs <= 2_000_000_000L
    }

    /**
     * Data class equality compares all eight fields.
     */
    data class Identity(
        val sessionId: Long,
        val runId: Long?,
        val sourceEpoch: Long,
        val sourceId: String?,
        val statisticsId: Long,
        val captureGeneration: Int?,
        val resourceGeneration: Long,
        val output: FrameSpec,
    )

    data class Baseline(
        val identity: Identity,
        val frames: Long,
        val sampledAtNs: Long,
    )
}
