/*
 * Counts shared copies through an atomic field updater. start adds one copy and getRunning reports
 * whether any copy is held. getPaused releases one copy: it returns true when a copy was released
 * and false when none was held.
 */
package unnamed

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

class SharedCopyCounter : AbstractStateController() {
    @Volatile
    private var a = 0

    override fun getRunning(): Boolean = a > 0

    override fun getPaused(): Boolean {
        if (a == 0) {
            return false
        }
        // A concurrent release can bring the count to zero between the check above and this
        // decrement. The result is then -1, and the next branch resets it to zero.
        val newValue = COUNT_UPDATER.decrementAndGet(this)
        when {
            newValue >= 0 -> {
                return true
            }
            newValue == -1 -> {
                a = 0
                return false
            }
            else -> {
                // Passes the value before the decrement, which is the count that was found, to the
                // error helper.
                throwIllegalStateAt(newValue + 1, "Shared copies count is negative: ")
                return false
            }
        }
    }

    override fun start() {
        COUNT_UPDATER.incrementAndGet(this)
    }

    private companion object {
        // The field name "a" is looked up by reflection.
        val COUNT_UPDATER: AtomicIntegerFieldUpdater<SharedCopyCounter> =
            AtomicIntegerFieldUpdater.newUpdater(SharedCopyCounter::class.java, "a")
    }

}
