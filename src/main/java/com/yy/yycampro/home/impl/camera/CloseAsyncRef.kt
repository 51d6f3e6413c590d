/*
 * Closes a HostInputCoordinator under its lock. If there is a close future that has not completed
 * exceptionally, it is reused. Otherwise the coordinator is marked closed, its generation is
 * increased, its scope is cancelled and teardown begins.
 */
package com.yy.yycampro.home.impl.camera

import com.yy.yycampro.video.sdk.HostInputCoordinator
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.cancel

internal class CloseAsyncRef(private val receiver: HostInputCoordinator) : () -> CompletableFuture<Unit> {
    override fun invoke(): CompletableFuture<Unit> {
        return synchronized(receiver.lock) {
            // 已有未异常结束的关闭流程时复用它
            val pending = receiver.closeFuture?.takeUnless { it.isCompletedExceptionally }
            if (pending != null) {
                // Callers get a derived stage and never the stored future itself.
                pending.thenApply { }
            } else {
                // A close future that failed is overwritten below, so calling again after a
                // failure runs teardown again.
                receiver.closed = true
                receiver.generation += 1L
                receiver.scope.cancel()
                val future = receiver.teardown(null)
                receiver.closeFuture = future
                future.thenApply { }
            }
        }
    }
}
