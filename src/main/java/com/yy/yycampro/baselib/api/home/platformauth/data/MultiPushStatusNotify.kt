/*
 * Holds one multi-push stream event for a session: the target and event it concerns, its seq and
 * occurredAt, the session status and every target's state. Its toString keeps log lines short.
 */
package com.yy.yycampro.baselib.api.home.platformauth.data

data class MultiPushStatusNotify(
    val sessionId: Long,
    val eventType: MultiPushStreamEvent,
    val targetId: String,
    val eventId: String,
    val seq: Long,
    val occurredAt: Long,
    val sessionStatus: String,
    val targets: List<MultiPushTargetState>
) {

    /**
     * Replaces the generated toString so each target's retry count, platform and error fields stay
     * out of the line.
     */
    override fun toString(): String {
        // Targets are summarised as "targetId:pushStatus:willRetry=..."
        val targets = targets.map { "${it.targetId}:${it.pushStatus}:willRetry=${it.willRetry}" }
        return "MultiPushStatusNotify(" +
                "sessionId=$sessionId, " +
                "eventType=$eventType, " +
                "targetId=$targetId, " +
                "eventId=$eventId, " +
                "seq=$seq, " +
                "occurredAt=$occurredAt, " +
                "sessionStatus=$sessionStatus, " +
                "targets=$targets" +
                ")"
    }
}
