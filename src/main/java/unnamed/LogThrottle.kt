/*
 * Thins out per-frame logging: shouldLog is true on the first call and then on every interval-th
 * call, so with 60 one frame in sixty is logged.
 */
package unnamed

import java.util.concurrent.atomic.AtomicLong

class LogThrottle(private val interval: Int) {
    private val calls = AtomicLong()

    fun shouldLog(): Boolean = calls.getAndIncrement() % interval.coerceAtLeast(1) == 0L
}
