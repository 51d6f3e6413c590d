/*
 * Future helpers of the video pipeline: a synchronous throw becomes an already failed future, so a
 * caller always gets a future back.
 */
package unnamed

import java.util.concurrent.CompletableFuture

object Futures {
    @JvmStatic
    fun <T> failed(error: Throwable): CompletableFuture<T> {
        val future = CompletableFuture<T>()
        future.completeExceptionally(error)
        return future
    }

    @JvmStatic
    fun <T> failedFuture(error: Throwable): CompletableFuture<T> = failed(error)
}

typealias FutureUtils = Futures
typealias FutureHelper = Futures

/** Java callers reach the same helper under this name. */
object FutureHelpers {
    @JvmStatic
    fun <T> failed(error: Throwable): CompletableFuture<T> = Futures.failed(error)
}
