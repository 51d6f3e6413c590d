/*
 * Gates publish calls against a screen-capture run and orders its exit. acquire hands out leases
 * only after register and while the run is ready. requestExit waits for signal's value, then the
 * onExit hook, then for every outstanding lease to be closed. register and release may race;
 * whichever runs second closes the exit registration. State is guarded by lock, except
 * releaseFuture and the volatile exitRequested.
 */
package com.yy.yycampro.home.main.ui.startway

import com.yy.yycampro.baselib.api.home.screenrecord.ScreenCaptureRun
import java.util.concurrent.CompletableFuture
import kotlin.Unit

class ScreenOutputLease(
    @JvmField val captureRun: ScreenCaptureRun,
    val executor: java.util.concurrent.Executor,
    @JvmField val onExit: ((Any?) -> CompletableFuture<Unit>)?
) {
    internal var leased = false
    @Volatile
    @JvmField
    var exitRequested = false
    @JvmField
    val releaseFuture = CompletableFuture<Any?>()
    @JvmField
    val lock = Any()
    private var closeable: AutoCloseable? = null
    @JvmField
    var released = false
    private var leaseCount = 0
    @JvmField
    var pendingClose: CompletableFuture<Unit> = CompletableFuture.completedFuture(Unit)
    private var exitFuture: CompletableFuture<Unit>? = null

    fun acquire(): AutoCloseable {
        synchronized(lock) {
            // New leases are refused before register, after release, once an exit is requested, or
            // while the run is not ready.
            if (!leased || released || exitRequested || !captureRun.ready) {
                throw IllegalStateException("录屏输出尚未准入或已封闭，拒绝新发布调用")
            }
            // The first lease of a batch swaps the completed pendingClose for a fresh one; with
            // two leases the count goes 2, 1, 0 and only the last close completes it.
            if (leaseCount == 0) {
                pendingClose = CompletableFuture<Unit>()
            }
            leaseCount++
        }
        // 每个租约只允许归还一次
        var closed = false
        return AutoCloseable {
            synchronized(lock) {
                if (!closed && leaseCount > 0) {
                    closed = true
                    leaseCount--
                    if (leaseCount == 0) {
                        pendingClose.complete(Unit)
                    }
                }
            }
        }
    }

    /**
     * Only the first signal counts; a completed CompletableFuture ignores later complete calls.
     */
    fun signal(result: Any?) {
        releaseFuture.complete(result)
    }

    fun release() {
        val closeableToRelease = synchronized(lock) {
            released = true
            closeable.also {
                closeable = null
            }
        }
        closeableToRelease?.close()
    }

    fun register() {
        val lease = captureRun.registerExitAction(::requestExit)
        // If release already ran, the new registration is closed at once, outside the lock.
        val shouldReleaseLease = synchronized(lock) {
            leased = true
            if (released) {
                true
            } else {
                closeable = lease
                false
            }
        }
        if (shouldReleaseLease) {
            lease.close()
        }
    }

    fun requestExit(): CompletableFuture<Unit> {
        val created: CompletableFuture<Unit>
        synchronized(lock) {
            exitRequested = true
            // Repeated requests share one exit chain; a chain that failed is replaced so a later
            // request can retry.
            val existing = exitFuture?.takeUnless { it.isCompletedExceptionally }
            if (existing != null) {
                return existing.thenApply { Unit }
            }
            created = CompletableFuture<Unit>()
            exitFuture = created
        }
        // pendingClose is read only after onExit finishes; since exitRequested blocks new leases,
        // it is the final batch's future.
        val result = releaseFuture
            .thenCompose { value -> onExit?.invoke(value) ?: CompletableFuture.completedFuture(Unit) }
            .thenComposeAsync({ pendingClose }, executor)
        result.whenComplete { _, throwable ->
            if (throwable != null) {
                created.completeExceptionally(throwable)
            } else {
                created.complete(Unit)
            }
        }
        // Callers get a derived future, so completing it cannot complete the shared exit future.
        return created.thenApply { Unit }
    }
}
