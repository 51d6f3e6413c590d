/*
 * Runs each pending session action in turn. If an action throws, the session state becomes ERROR
 * with that message, and the loop moves on to the next action.
 */
package com.yy.yycampro.video.pipeline

import com.yy.yycampro.video.api.VideoSessionState
import kotlinx.coroutines.CoroutineScope

internal class PendingActionLoop(
    private val session: DefaultVideoSession,
) {
    suspend fun run(scope: CoroutineScope) {
        for (action in session.commands) {
            try {
                action()
            } catch (error: Throwable) {
                // The state is copied, so every other field keeps its value. lastError is null
                // when the throwable has no message.
                session.state.value = session.state.value.copy(
                    state = VideoSessionState.ERROR,
                    lastError = error.message,
                )
            }
        }
    }
}
