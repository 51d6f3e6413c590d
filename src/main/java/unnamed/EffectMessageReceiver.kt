package unnamed

import com.orangefilterpub.OrangeFilter
import tv.athena.live.videoeffect.api.EffectInfo

/** Receives the messages a running effect sends out, with the effect they came from. */
interface EffectMessageReceiver {
    fun onReceiveMessage(
        msgType: Int,
        msgWidth: Int,
        msgHeight: Int,
        data: String?,
        effectInfo: EffectInfo,
        effect: OrangeFilter.OFP_Effect,
    )
}
