/*
 * Counters one USB source shares with its frame delivery and buffer pool, read by diagnostics from
 * any thread: inputs seen, frames accepted or rejected (bad format, pool exhausted, callback
 * errors), buffers lent out, and the wall time of each convert-and-submit.
 */
package unnamed

import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

internal class UsbStats {
    val processedInputs = AtomicLong()
    val acceptedFrames = AtomicLong()
    val rejectedFrames = AtomicLong()
    val formatRejected = AtomicLong()
    val poolExhausted = AtomicLong()
    val callbackErrors = AtomicLong()
    val borrowedBuffers = AtomicInteger()
    val submitWall = LatencyStats()
}
