/*
 * Process-wide counters handing out ids for the items the resource library creates locally (text
 * widgets, audio entries).
 */
package unnamed

import java.util.concurrent.atomic.AtomicLong

object IdGenerator {
    @JvmField val counter = AtomicLong(System.currentTimeMillis())
}

object IdSequence {
    @JvmField val nextId = AtomicLong(System.currentTimeMillis())
}
