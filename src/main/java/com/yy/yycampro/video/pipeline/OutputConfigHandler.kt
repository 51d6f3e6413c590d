/*
 * Goes on with a switch once the pipeline has taken its new output config: processing starts.
 */
package com.yy.yycampro.video.pipeline

class OutputConfigHandler(
    val session: DefaultVideoSession,
    val switch: DefaultVideoSession.PendingSwitch,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        session.pendingSwitches.remove(switch)
        session.startProcessing(switch, true)
    }
}
