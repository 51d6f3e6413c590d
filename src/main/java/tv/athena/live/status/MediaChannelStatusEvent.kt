/*
 * Reportable event for a media stream's channel state, keyed by mediaStreamId, using the same
 * status codes as BzChannelStatusEvent.
 */
package tv.athena.live.status

import androidx.annotation.Keep
import unnamed.ReportableEvent

@Keep
data class MediaChannelStatusEvent(
        val status: Int,
        val mediaStreamId: String,
        val enterTime: Long
) : ReportableEvent {

    override fun toString(): String {
        return "MediaChannelStatusEvent(status=$status, mediaStreamId=$mediaStreamId, enterTime=$enterTime)"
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
