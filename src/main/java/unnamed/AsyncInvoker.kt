/*
 * Runs its action on closeAsync and returns a future that completes when the action
 * finishes, or fails with the action's exception. Later calls reuse the pending future, unless
 * that future failed; in that case the action runs again with a fresh future. All flags are
 * guarded by lock, while the action itself runs outside the lock.
 */
package unnamed

import java.util.concurrent.CompletableFuture

class AsyncInvoker(private val action: () -> Any?) : ClosableTask {

    val lock = Any()
    var started = false
    var completed = false
    var failure: Throwable? = null
    var activeCount = 0
    var pendingFuture: CompletableFuture<Unit>? = null

    override fun closeAsync(): CompletableFuture<Unit> {
        val newFuture: CompletableFuture<Unit>

        // Indicate no more tasks are allowed to insert
        synchronized(lock) {
            started = true
            if (pendingFuture != null) {
                var future = pendingFuture
                // A future that failed is dropped, so the next call starts over and retries the
                // action.
                if (pendingFuture?.isCompletedExceptionally == true) {
                    future = null
                }
                if (future != null) {
                    // thenApplyAsync hands each caller a derived future, so callers cannot
                    // complete the shared pendingFuture.
                    return future.thenApplyAsync {}
                }
            }
            failure = null
            newFuture = CompletableFuture()
            pendingFuture = newFuture
        }

        // Indicate the action has been invoked
        try {
            action.invoke()
            val notifyCompleted: Boolean
            synchronized(lock) {
                completed = true
                // The future is completed here only when activeCount is 0.
                notifyCompleted = activeCount == 0
            }

            if (notifyCompleted) {
                newFuture.complete(Unit)
            }
        } catch (e: Throwable) {
            val notifyError: Boolean
            synchronized(lock) {
                failure = e
                notifyError = activeCount == 0
            }

            if (notifyError) {
                newFuture.completeExceptionally(e)
            }
        }

        // Return the future
        return newFuture.thenApplyAsync {}
    }
}
