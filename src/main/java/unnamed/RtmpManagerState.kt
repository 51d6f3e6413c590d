/*
 * Holds the publish id, the keyed publish entries and the last probe result.
 */
package unnamed

import com.yy.yycampro.home.main.ui.startway.rtmp.PublishOwner
import com.yy.yycampro.home.main.ui.startway.rtmp.data.PublishProtocol

data class RtmpManagerState(
    val publishId: Int = -1,
    val publishInfoMap: Map<String, PublishInfo> = mapOf(),
    val lastProbeResult: Pair<*, *>? = null,
) {

    // 返回去重后的协议列表
    fun collectRtmpProtocols(): LinkedHashSet<PublishProtocol> {
        // Keeps connected RTMP-owned entries (status 5 for RTMP, 3 for SRT). The LinkedHashSet
        // drops repeats and keeps first-seen order.
        return publishInfoMap.values
            .filter { it.owner == PublishOwner.RTMP }
            .filter { it.connected }
            .map { it.protocol }
            .toCollection(LinkedHashSet())
    }
}
