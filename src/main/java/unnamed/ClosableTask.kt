/*
 * Something closed asynchronously: closeAsync answers with a future that completes once it is
 * closed.
 */
package unnamed

import java.util.concurrent.CompletableFuture

interface ClosableTask {
    fun closeAsync(): CompletableFuture<Unit>
}
