/*
 * Waits ten seconds after a stop begins, then posts a check onto the session. If the same stop
 * future is still unfinished at that point, the state is marked ERROR with cleanup still pending.
 */
package com.yy.yycampro.video.pipeline

import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.delay
import com.yy.yycampro.video.api.VideoSessionState

private class StopDeadlineCheck(
    private val session: DefaultVideoSession,
    private val result: CompletableFuture<Unit>,
) {
    suspend fun run() {
        delay(10_000L)
        session.post { session.runDeadlineCheck(result) }
    }

    private fun DefaultVideoSession.runDeadlineCheck(future: CompletableFuture<Unit>) {
        // This is a reference comparison. A newer stop, or one that has already finished, turns
        // the check into a no-op.
        if (stopFuture !== future || future.isDone) {
            return
        }
        state.value = state.value.copy(
            state = VideoSessionState.ERROR,
            lastError = "资源停止超时，继续等待真实退出",
            cleanupPending = true,
        )
    }
}
