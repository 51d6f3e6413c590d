/*
 * Accumulates wall-clock time spent running and keeps it between zero and the wrap period, closing
 * the last interval on each setRunning call.
 */
package unnamed

class WrappingTimer(private val wrapPeriod: Long) {
    internal val timeProvider: () -> Long = { System.currentTimeMillis() }
    internal var running = false
    var lastTick = timeProvider()
    var accumulated = 0L

    /**
     * Negative values become 0, a non-positive period turns wrapping off, and 250 with a period of
     * 100 gives 50.
     */
    fun wrap(value: Long): Long {
        val nonNegative = value.coerceAtLeast(0L)
        val period = wrapPeriod.takeIf { it > 0L }
        return if (period == null) nonNegative else nonNegative % period
    }

    @Synchronized
    fun setRunning(running: Boolean) {
        val now = timeProvider()
        val elapsed = if (this.running) (now - lastTick).coerceAtLeast(0L) else 0L
        accumulated = wrap(accumulated + elapsed)
        lastTick = now
        this.running = running
    }

}
