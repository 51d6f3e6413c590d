/*
 * Holds a private thread-safe integer counter starting at zero.
 */
package unnamed

import java.util.concurrent.atomic.AtomicInteger

object SequenceCounter {
    private val counter = AtomicInteger(0)
}
