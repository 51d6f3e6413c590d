/*
 * After ms milliseconds, posts a check onto the session. The check fails the given switch with the
 * reason and message, but only if that switch is still the active operation.
 */
package com.yy.yycampro.video.pipeline

import com.yy.yycampro.video.api.VideoFailureReason
import com.yy.yycampro.video.pipeline.DefaultVideoSession.PendingSwitch
import kotlinx.coroutines.delay

private class TimeoutCheck(
    private val ms: Long,
    private val session: DefaultVideoSession,
    private val op: PendingSwitch,
    private val reason: VideoFailureReason,
    private val message: String,
) {
    suspend fun run() {
        delay(ms)
        session.post { session.runTimeoutCheck(op, reason, message) }
    }

    private fun DefaultVideoSession.runTimeoutCheck(
        op: PendingSwitch,
        reason: VideoFailureReason,
        message: String,
    ) {
        // This is an identity comparison. If the switch finished or was replaced, pendingSwitch no
        // longer matches, so a late timer does nothing.
        if (pendingSwitch === op) failSwitch(op, DefaultVideoSession.sessionError(reason, message))
    }
}
