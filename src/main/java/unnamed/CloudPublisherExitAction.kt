/*
 * The exit of a cloud RTMP publisher that holds no screen lease: runs at most once, and stops the
 * publish of the URL only while the manager still publishes under the id seen when the action was
 * made.
 */
package unnamed

import com.yy.yycampro.home.main.ui.startway.rtmp.RtmpLiveManager
import java.util.concurrent.atomic.AtomicBoolean

class CloudPublisherExitAction(
    val manager: RtmpLiveManager,
    val done: AtomicBoolean,
    val publishId: Int,
    val url: String,
    val expectedPublishId: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        if (!done.compareAndSet(false, true)) return Unit
        if (manager.rtmpPublishId == publishId) {
            manager.stopRtmpPublish(url)
        }
        return Unit
    }
}
