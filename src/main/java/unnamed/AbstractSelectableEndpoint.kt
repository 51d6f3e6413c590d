/*
 * Keeps an endpoint's selector interest set as an int bit mask. updateInterest edits the mask with
 * a lock-free compare-and-set loop, and interestedOps reads it without locking. There is no
 * suspension map, and dispose simply calls close.
 */
package unnamed

import io.ktor.network.selector.InterestSuspensionsMap
import io.ktor.network.selector.SelectInterest
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

internal abstract class AbstractSelectableEndpoint : SelectableEndpoint {
    @Volatile
    private var _interestedOps: Int = 0

    final override fun isClosed(): Boolean {
        TODO()
    }

    final override fun interestSuspensions(): InterestSuspensionsMap? = null

    final override fun interestedOps(): Int = _interestedOps

    override fun close() {
        TODO()
    }

    final override fun updateInterest(interest: SelectInterest, update: Boolean) {
        val mask = interest.flag

        // Retries until no other thread changed the mask between the read and the swap. Setting a
        // bit that is already set, or clearing one already clear, still succeeds with the mask
        // unchanged.
        while (true) {
            val before = _interestedOps
            val after = if (update) {
                before or mask
            } else {
                before and mask.inv()
            }

            if (interestedOpsUpdater.compareAndSet(this, before, after)) break
        }
    }

    override fun dispose() {
        close()
    }

    private companion object {
        /**
         * The updater finds the field by name, so renaming _interestedOps breaks it when the class
         * loads; the field must also stay a volatile Int.
         */
        val interestedOpsUpdater: AtomicIntegerFieldUpdater<AbstractSelectableEndpoint> = AtomicIntegerFieldUpdater
            .newUpdater(AbstractSelectableEndpoint::class.java, "_interestedOps")
    }
}
