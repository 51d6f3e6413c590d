/*
 * Identifies which widget owns an overlay it published; ids come from one process-wide counter.
 */
package unnamed

import java.util.concurrent.atomic.AtomicLong

data class OwnerToken(val id: Long) {
    companion object {
        val nextId = AtomicLong()
    }
}
