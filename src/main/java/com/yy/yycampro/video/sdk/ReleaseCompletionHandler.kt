/*
 * Holds completion callbacks for closing a processing chain and for releasing a host session.
 * ChainCloseHandler updates the chain and session flags under the lock before completing the close
 * future, so waiters see the final state.
 */
package com.yy.yycampro.video.sdk

import java.util.concurrent.CompletableFuture
import kotlin.jvm.internal.Ref

class ChainCloseHandler(
    private val session: DefaultVideoCapabilitySession,
    private val closeFuture: Ref.ObjectRef<CompletableFuture<Unit>>,
    private val chain: DefaultVideoCapabilitySession.ProcessingChain
) : (Any?, Any?) -> Unit {
    override fun invoke(p1: Any?, p2: Any?) {
        val error = p2 as Throwable?
        synchronized(session.lock) {
            // Ownership is dropped and closed is set only on success; a failed close leaves the
            // chain open but no longer closing.
            if (error == null) {
                if (session.chainOwner === chain) session.chainOwner = null
                chain.closed = true
            }
            chain.closing = false
            chain.closeFuture = null
            session.observersIdle = null
        }
        val future = closeFuture.element
        if (error == null) future.complete(Unit) else future.completeExceptionally(error)
    }
}

class ReleaseCompletionHandler(
    private val coordinator: HostInputCoordinator,
    private val active: HostInputCoordinator.ActiveSession,
    private val done: CompletableFuture<Unit>
) : (Any?, Any?) -> Unit {
    override fun invoke(p1: Any?, p2: Any?) {
        val stopFuture = coordinator.stopCurrent(active)
        // The earlier stage's own result is ignored, and done reflects only how the stop ended.
        stopFuture.whenComplete { _, error ->
            error?.let(done::completeExceptionally) ?: done.complete(Unit)
        }
    }
}
