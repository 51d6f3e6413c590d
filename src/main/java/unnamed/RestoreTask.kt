/*
 * The message receiver a created effect is registered with: every message the running effect sends
 * is handed to its render's onReceiveMessage as text (a message without data as an empty string).
 */
package unnamed

import com.orangefilterpub.OrangeFilter
import tv.athena.live.videoeffect.api.EffectInfo

class RestoreTask(private val render: RenderEffectImpl) : EffectMessageReceiver {
    override fun onReceiveMessage(
        msgType: Int,
        msgWidth: Int,
        msgHeight: Int,
        data: String?,
        effectInfo: EffectInfo,
        effect: OrangeFilter.OFP_Effect,
    ) {
        render.onReceiveMessage(data ?: "")
    }
}
