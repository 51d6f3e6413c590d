/*
 * A started capture session as the start paths hand it back: stop ends it, and the returned future
 * completes once it has stopped (exceptionally when stopping failed, so it can be retried).
 */
package unnamed

import java.util.concurrent.CompletableFuture

interface StoppableSession {
    fun stop(): CompletableFuture<Any?>
}
