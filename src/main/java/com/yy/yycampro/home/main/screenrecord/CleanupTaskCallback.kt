/*
 * Settles one exit listener's cleanup in a screen capture stop: a finished listener leaves the
 * session, a failed one stays so that a later stop runs it again.
 */
package com.yy.yycampro.home.main.screenrecord

import java.util.concurrent.CompletableFuture

class CleanupTaskCallback(
    private val sessions: ScreenRecordSessionHolder,
    private val taskFuture: CompletableFuture<Unit>,
    private val task: ScreenRecordSessionHolder.PendingCallback,
    private val sessionId: Long,
) : (Any?, Throwable?) -> Unit {
    override fun invoke(value: Any?, error: Throwable?) {
        if (error != null) {
            taskFuture.completeExceptionally(error)
            return
        }
        synchronized(sessions.lock) {
            sessions.session?.takeIf { it.ticket.id == sessionId }?.outputs?.remove(task)
        }
        taskFuture.complete(Unit)
    }
}
