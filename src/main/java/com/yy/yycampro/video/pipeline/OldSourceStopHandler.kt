/*
 * Runs once the pipeline input is detached and the track scheduler drained: the previous source
 * stops and is released, the session forgets it, and the switch goes on with then.
 */
package com.yy.yycampro.video.pipeline

class OldSourceStopHandler(
    val session: DefaultVideoSession,
    val switch: DefaultVideoSession.PendingSwitch,
    val previous: DefaultVideoSession.RunningSource?,
    val then: () -> Any?,
    val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        val old = previous?.source
        if (old == null) {
            then()
            return
        }
        session.bind(switch, session.stopSource(old)) {
            session.runningSource = null
            session.bind(switch, session.releaseSource(old)) {
                session.openedSources.remove(old)
                then()
            }
        }
    }
}
