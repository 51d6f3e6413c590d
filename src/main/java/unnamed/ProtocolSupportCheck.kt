/*
 * When invoked, stops one publish protocol on the manager and writes false into the shared flag if
 * that stop call returns false.
 */
package unnamed

import com.yy.yycampro.home.main.ui.startway.rtmp.RtmpLiveManager
import com.yy.yycampro.home.main.ui.startway.rtmp.data.PublishProtocol
import kotlin.jvm.internal.Ref

class ProtocolSupportCheck(
    val publisher: RtmpLiveManager,
    val hasUnsupportedProtocol: Ref.BooleanRef,
    val protocolIndex: Int,
) : Function0<Unit> {
    override fun invoke() {
        // Index 0 selects RTMP; every other index, including negatives, selects SRT.
        when (this.protocolIndex) {
            0 -> if (!this.publisher.stopPublish(PublishProtocol.RTMP)) {
                this.hasUnsupportedProtocol.element = false
            }
            else -> if (!this.publisher.stopPublish(PublishProtocol.SRT)) {
                this.hasUnsupportedProtocol.element = false
            }
        }
    }
}
