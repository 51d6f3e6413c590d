/*
 * Goes on with a switch once its source has prepared: the negotiated info is kept on the switch.
 * A source still running is stopped first, unless that already happened (oldStopped), since the
 * pipeline has one input at a time; then the output is applied.
 */
package com.yy.yycampro.video.pipeline

import unnamed.VideoSourceInfo

class SourceOpenHandler(
    val switch: DefaultVideoSession.PendingSwitch,
    val session: DefaultVideoSession,
    val oldStopped: Boolean,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        switch.info = value as VideoSourceInfo
        if (!oldStopped && session.runningSource != null) {
            session.stopOldSource(switch) { session.applyOutput(switch) }
        } else {
            session.applyOutput(switch)
        }
    }
}
