/*
 * Counts active holders and lets a close wait for all of them. tryAcquire admits holders until
 * closeAsync is called, and each successful tryAcquire must be paired with exactly one release.
 * The shared future completes once the gate is closed and the count is zero, whichever of the two
 * happens last.
 */
package unnamed

import java.util.concurrent.CompletableFuture

internal class ReleasableGate {
    private var closed = false
    private var holdCount = 0
    private val closeFuture = CompletableFuture<Unit>()

    fun closeAsync(): CompletableFuture<*> {
        val shouldComplete: Boolean = synchronized(this) {
            closed = true
            holdCount == 0
        }
        // Completion runs outside the monitor, so dependent actions that complete synchronously
        // run without this lock held.
        if (shouldComplete) {
            closeFuture.complete(Unit)
        }
        return closeFuture.thenApply { }
    }

    fun tryAcquire(): Boolean {
        synchronized(this) {
            if (!closed) {
                holdCount += 1
                return true
            }
            return false
        }
    }

    fun release() {
        val shouldComplete: Boolean = synchronized(this) {
            // Throws IllegalStateException when release is called without a matching successful
            // acquire.
            check(holdCount > 0)
            holdCount -= 1
            closed && holdCount == 0
        }
        if (shouldComplete) {
            closeFuture.complete(Unit)
        }
    }
}
