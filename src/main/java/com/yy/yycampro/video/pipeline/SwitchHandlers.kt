/*
 * Completion handlers of one pending switch, run on the session's command loop. Kind 0 watches the
 * switch's own result and hands its outcome to SwitchSettledTask; a result failed from outside
 * (cancelled, say) also fails the switch. Kind 1 ends the cleanup of a failed switch, clearing
 * cleanupPending once the cleanup steps went through. Kind 2 continues a switch step: a step of a
 * switch that is no longer pending is dropped, a failure fails the switch, a success runs onSuccess.
 */
package com.yy.yycampro.video.pipeline

import java.util.concurrent.CompletableFuture
import java.util.function.BiConsumer

class SwitchHandlers private constructor(
    val kind: Int,
    val session: DefaultVideoSession,
    val switch: DefaultVideoSession.PendingSwitch,
    val onSuccess: ((Any?) -> Unit)?,
    val error: Throwable?,
) : BiConsumer<Any?, Throwable?> {

    constructor(result: CompletableFuture<Any?>, session: DefaultVideoSession, switch: DefaultVideoSession.PendingSwitch) :
        this(0, session, switch, null, null)

    constructor(session: DefaultVideoSession, switch: DefaultVideoSession.PendingSwitch, onSuccess: (Any?) -> Unit, kind: Int) :
        this(kind, session, switch, onSuccess, null)

    constructor(session: DefaultVideoSession, switch: DefaultVideoSession.PendingSwitch, error: Throwable, kind: Int) :
        this(kind, session, switch, null, error)

    override fun accept(value: Any?, failure: Throwable?) {
        when (kind) {
            0 -> session.post {
                if (failure != null) session.failSwitch(switch, failure)
                SwitchSettledTask(session, switch, failure, failure ?: Throwable()).invoke()
            }
            1 -> session.post {
                if (failure == null && session.pendingSwitch == null) {
                    session._state.value = session._state.value.copy(cleanupPending = false)
                }
            }
            else -> session.post {
                if (session.pendingSwitch !== switch) return@post
                if (failure != null) session.failSwitch(switch, failure) else onSuccess?.invoke(value)
            }
        }
    }
}
