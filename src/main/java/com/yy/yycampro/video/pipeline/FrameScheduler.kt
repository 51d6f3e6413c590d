/*
 * Paces the pipeline's output ticks on a grid anchored at the first output frame: the n-th frame
 * after the anchor is due at anchorTime + n * interval. Clearing the anchor restarts the grid at
 * the next output.
 */
package com.yy.yycampro.video.pipeline

class FrameScheduler {
    /** Outputs since the anchor. */
    @JvmField var frameCount = 0L
    @JvmField var anchorTime: Long? = null
    @JvmField var lastTime: Long? = null

    /** Records an output at timeNs, anchoring the grid there when it has no anchor yet. */
    fun onOutput(timeNs: Long) {
        if (anchorTime == null) {
            anchorTime = timeNs
            frameCount = 0L
        }
        frameCount++
        lastTime = timeNs
    }

    /**
     * Time of the next due output. A grid more than one interval behind nowNs is re-anchored at
     * nowNs, so a stall does not cause a burst of catch-up frames.
     */
    fun nextDue(nowNs: Long, intervalNs: Long): Long {
        val anchor = anchorTime ?: return nowNs
        val due = anchor + frameCount * intervalNs
        if (due < nowNs - intervalNs) {
            anchorTime = nowNs
            frameCount = 0L
            return nowNs
        }
        return due
    }
}
