/*
 * What the RTMP manager knows about one publish URL, and the snapshot of all of them. A URL counts
 * as connected when the streaming engine last reported status 5 for its RTMP publisher or 3 for
 * its SRT publisher. The warning fields keep the latest warning with the protocol that raised it
 * (1 RTMP, 0 SRT); count, name, type and lastTimestamp keep the latest statistics event.
 */
package unnamed

import com.yy.yycampro.home.main.ui.startway.rtmp.PublishOwner
import com.yy.yycampro.home.main.ui.startway.rtmp.data.PublishProtocol

data class PublishInfo(
    val url: String,
    val protocol: PublishProtocol,
    val publishStatus: Int,
    val startTime: Long,
    val count: Int,
    val name: String?,
    val type: Int,
    val lastTimestamp: Long,
    val statsReported: Boolean,
    val srtPublishStatus: Int,
    val owner: PublishOwner,
    val rtmpLossStatus: Int = 0,
    val srtLossStatus: Int = 0,
    val warnProtocol: Int = -1,
    val warnCode: Int = 0,
    val msg: String? = null,
    val timestampMs: Long = 0L,
) {
    val connected: Boolean
        get() = when (protocol) {
            PublishProtocol.RTMP -> publishStatus == 5
            PublishProtocol.SRT -> srtPublishStatus == 3
        }
}

data class PublishInfoSnapshot(
    val publishInfoMap: Map<String, PublishInfo> = emptyMap(),
    val probeStatus: Int = -1,
    val probeBitrate: Int = 0,
) {
    /** Connected URLs the RTMP page itself publishes. */
    fun connectedPublishes(): List<PublishInfo> =
        publishInfoMap.values.filter { it.owner == PublishOwner.RTMP && it.connected }
}
