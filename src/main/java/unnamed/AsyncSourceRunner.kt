/*
 * Runs a computation on the given executor and passes its result, with the video source, to
 * transform through callbackHandler. It then completes a future that callers see only as
 * CompletableFuture<Unit>.
 */
package unnamed

import com.pelmezo.livesdk.ThunderCustomVideoSource

import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor

class AsyncSourceRunner<T>(
    val executor: Executor,
    val callbackHandler: ThunderLazyCall,
    val transform: (
        T,
        ThunderCustomVideoSource?
    ) -> Unit,
) {
    // 核心功能：通过executor异步获取T并回调transform
    fun runWithSource(
        source: ThunderCustomVideoSource,
        logic: () -> T
    ): CompletableFuture<Unit> {
        val future = CompletableFuture<T>()

        executor.execute { try {
            val result = logic()
            callbackHandler.run {
                transform(
                    result,
                    source
                )
            }
            // Completion comes after callbackHandler.run returns, so the future does not complete
            // merely because logic finished.
            future.complete(result)
        } catch (e: Throwable) {
            future.completeExceptionally(e)
        } }

        // The empty thenApply block maps the result to Unit, which hides T from callers.
        return future.thenApply { }
    }
}
