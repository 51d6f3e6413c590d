/*
 * Finishes a switch once the pipeline has bound an input for it: the source starts rendering into
 * the input's endpoint (unless it already does), the first frame is awaited, the output moves over
 * to the input from now on, and the switch becomes the running source with its result completed.
 * Every step goes through bind, so a failure or a superseded switch ends the chain.
 */
package com.yy.yycampro.video.pipeline

import com.yy.yycampro.video.api.VideoSessionState
import java.util.concurrent.CompletableFuture
import unnamed.PreparedVideoInput
import unnamed.VideoInputToken
import unnamed.VideoSourceInfo
import unnamed.VideoSourceSelection

class ActivationHandler(
    val reregisterSource: Boolean,
    val session: DefaultVideoSession,
    val switch: DefaultVideoSession.PendingSwitch,
    val token: VideoInputToken,
    val info: VideoSourceInfo,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        val prepared = value as PreparedVideoInput
        switch.activationFuture = prepared.firstFrame
        val started = if (reregisterSource) {
            DefaultVideoSession.safeInvoke { switch.source.open(prepared.endpoint, SessionEventRelay(session, switch.source)) }
        } else {
            CompletableFuture.completedFuture(Unit)
        }
        session.bind(switch, started) {
            session.bind(switch, prepared.firstFrame) {
                session.bind(switch, session.pipeline.seek(token, System.nanoTime())) { commit() }
            }
        }
    }

    private fun commit() {
        switch.watchdog?.cancel()
        session.pendingSwitch = null
        session.runningSource = DefaultVideoSession.RunningSource(switch.source, info, switch.request, token)
        session._state.value = session._state.value.copy(
            state = VideoSessionState.RUNNING,
            activeSource = switch.source.source(),
            lastError = null,
        )
        switch.result.complete(VideoSourceSelection(switch.source.source(), switch.id, session.clock()))
    }
}
