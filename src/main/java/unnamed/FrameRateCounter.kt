/*
 * Estimates frames per second from frame times and keeps the latest caller timestamp and a call
 * count. All methods are synchronized, so snapshot returns a consistent set.
 */
package unnamed

class FrameRateCounter {
    private var lastTimestamp: Long = 0L
    private var frameCount: Long = 0L
    private var timestamp: Long = 0L
    private var updateCount: Long = 0L
    var fps: Float = 0f
        private set

    @Synchronized
    fun onFrame(frameTime: Long, timestamp: Long) {
        updateCount++
        this.timestamp = timestamp
        // The first frame, or a time not later than the baseline, restarts counting and zeroes
        // fps.
        if (lastTimestamp == 0L || frameTime <= lastTimestamp) {
            lastTimestamp = frameTime
            frameCount = 0L
            fps = 0f
            return
        }
        frameCount++
        val delta: Long = frameTime - lastTimestamp
        // frame times are in nanoseconds; fps is recomputed once per second
        if (delta >= 1_000_000_000L) {
            // Example: 30 frames over 1,500,000,000 ns gives 30 * 1e9 / 1.5e9 = 20 fps, and that
            // value holds until the next full second.
            fps = frameCount * 1e9f / delta
            lastTimestamp = frameTime
            frameCount = 0L
        }
    }

    @Synchronized
    fun reset() {
        lastTimestamp = 0L
        frameCount = 0L
        timestamp = 0L
        updateCount = 0L
        fps = 0f
    }

    @Synchronized
    fun snapshot(): FrameRateSample = FrameRateSample(
        updateCount = updateCount,
        fpsEstimate = fps,
        timestamp = timestamp
    )
}
