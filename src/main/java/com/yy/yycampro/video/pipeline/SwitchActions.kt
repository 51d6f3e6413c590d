/*
 * Steps of one switch. Kind 0 goes on once the old source has stopped: the new source prepares
 * under the prepare timeout. Kinds 1 and 2 are the cleanup of a failed switch: they stop and then
 * release the source the switch created.
 */
package com.yy.yycampro.video.pipeline

import com.yy.yycampro.video.api.VideoFailureReason

class SwitchActions(
    val session: DefaultVideoSession,
    val switch: DefaultVideoSession.PendingSwitch,
    val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> {
            session.armTimeout(switch, session.timeouts.prepareMs, VideoFailureReason.OPEN_FAILED, "输入源准备超时")
            val prepared = DefaultVideoSession.safeInvoke { switch.source.prepare(switch.request) }
            session.bind(switch, prepared, SourceOpenHandler(switch, session, true))
        }
        1 -> session.stopSource(switch.source)
        else -> session.releaseSource(switch.source).whenComplete { _, error ->
            if (error == null) session.post { session.openedSources.remove(switch.source) }
        }
    }
}
