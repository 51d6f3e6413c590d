/*
 * Reportable event for a channel's entry state, keyed by sid, with the time of entry and a status
 * taken from the companion codes.
 */
package tv.athena.live.status

import androidx.annotation.Keep
import unnamed.ReportableEvent

@Keep
data class BzChannelStatusEvent(
        val status: Int,
        val sid: String,
        val enterTime: Long
) : ReportableEvent {

    override fun toString(): String {
        return "BzChannelStatusEvent(status=$status, sid=$sid, enterTime=$enterTime)"
    }

    /**
     * Allowed status values; ENTER_FAIL is the only negative code.
     */
    companion object {
        const val ENTERING = 0
        const val ENTER_FAIL = -1
        const val ENTER_SUCCESS = 1
        const val EXIT = 2
    }
}
