/*
 * Maps frame timestamps from the owning input onto an output timeline. The first valid frame, or
 * an explicit bind, sets a base timestamp and an output offset. Later frames map to offset +
 * (timestamp − base), clamped to the Long range.
 */
package unnamed

class OutputTimeline {

    var owner: VideoInputToken? = null
    var baseTime: Long? = null
    var offset: Long = 0
    var lastTime: Long = 0
    @Synchronized
    fun bind(
        outputTime: Long,
        frame: FrameIdentity,
    ) {
        // Throws IllegalArgumentException when the frame is from another source or either time is
        // negative.
        require(frame.source == owner && frame.timestamp >= 0 && outputTime >= 0)
        baseTime = frame.timestamp
        offset = outputTime
    }

    fun nextTime(): Long {
        return when (lastTime) {
            Long.MAX_VALUE -> {
                error("输出时间线已耗尽")
                0
            }
            // Long.MIN_VALUE means no time has been issued yet, so the timeline starts at 0.
            Long.MIN_VALUE -> 0
            else -> lastTime + 1
        }
    }

    @Synchronized
    fun mapTimestamp(
        requestedOutputTime: Long,
        frame: FrameIdentity,
    ): Long? {
        if (frame.source != owner || frame.timestamp < 0) {
            return null
        }
        if (baseTime == null) {
            baseTime = frame.timestamp
            // Offset never goes behind the next free time; with requested 10 and nextTime 20, it
            // becomes 20.
            offset = maxOf(requestedOutputTime, nextTime())
        }
        // With base 1000 and offset 5000, a frame at 1300 maps to 5300, and one at 900 maps to
        // 4900.
        val delta = frame.timestamp - checkNotNull(baseTime)
        return if (delta > 0) {
            if (offset > Long.MAX_VALUE - delta) {
                Long.MAX_VALUE
            } else {
                offset + delta
            }
        } else if (delta < 0) {
            if (offset < Long.MIN_VALUE - delta) {
                Long.MIN_VALUE
            } else {
                offset + delta
            }
        } else {
            offset + delta
        }
    }
}
