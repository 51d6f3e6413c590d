/*
 * Gates incoming frames against a deadline derived from the frame rate. Each frame must arrive at
 * or after the current deadline, and the next deadline then moves forward onto the interval grid.
 * A frame submission and a rate change both end by running any pending action once and clearing
 * it.
 */
package unnamed

import com.yy.yycampro.video.pipeline.SessionCallback

internal class FramePacer(
    val action: () -> Unit,
    val callback: SessionCallback?,
) {
    private var frameRate = 0
    private var frameIntervalNs = 0L
    private var nextDueNs: Long? = null
    private var lastInputNs: Long? = null
    var pendingAction: (() -> Unit)? = null
    private var flushCount = 0L

    var accepting = true

    fun submitFrame(frameRate: Int, timestampNs: Long) {
        check(accepting) { "已取消的输入节拍不能处理帧" }
        setFrameRate(frameRate)
        val due = nextDueNs
        check(due == null || timestampNs >= due) { "未到消费截止时间" }
        // 按帧间隔对齐下一次消费截止时间
        nextDueNs = when {
            due == null -> timestampNs.saturatedAdd(frameIntervalNs)
            else -> {
                val elapsedThroughDue = timestampNs - due
                // This keeps deadlines on the grid of due plus whole intervals. At 30 fps the
                // interval is 33_333_333; with due 100 and timestamp 150, next is 150 + 33_333_283
                // = 33_333_433, which is due plus one interval.
                val next = timestampNs.saturatedAdd(frameIntervalNs - elapsedThroughDue % frameIntervalNs)
                next
            }
        }
        lastInputNs = timestampNs
        finishBoundary()
    }

    fun setFrameRate(frameRate: Int) {
        require(frameRate in 1..120)
        if (frameRate == this.frameRate) return
        this.frameRate = frameRate
        frameIntervalNs = 1_000_000_000L / frameRate
        // A new rate sets the deadline one new interval after the last input. When no frame has
        // arrived yet, the deadline is cleared.
        nextDueNs = lastInputNs?.saturatedAdd(frameIntervalNs)
        finishBoundary()
    }

    private fun finishBoundary() {
        flushCount++
        pendingAction?.invoke()
        pendingAction = null
    }

    companion object {
        private fun Long.saturatedAdd(delta: Long): Long {
            // Non-positive deltas are added as is; only positive deltas are capped at
            // Long.MAX_VALUE.
            if (delta <= 0L) return this + delta
            return if (this > Long.MAX_VALUE - delta) Long.MAX_VALUE else this + delta
        }
    }
}
