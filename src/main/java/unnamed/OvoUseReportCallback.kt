/*
 * Shows an OVO resource report's message as a tip, but only while the reported resource is still
 * the selected emoji effect. The response is logged and compared by id with the emoji
 * repository's current effect. A null response or null message shows nothing.
 */
package unnamed

import com.yy.lpfm2.livebeautyconfig.domain.pb.nano.Lpfm2ClientLivebeautyconfig

import tv.athena.live.beauty.component.effect.statistics.EffectOvoUseReport
import tv.athena.live.beauty.innovation.adapter.SuccessBody
import tv.athena.live.beauty.ui.bridge.getCommonService

/**
 * ovo使用上报回调
 */
class OvoUseReportCallback(val statistics: EffectOvoUseReport) :
    SuccessListener<Lpfm2ClientLivebeautyconfig.OvoResourceUnitcast> {

    override fun onSuccess(successBody: SuccessBody<Lpfm2ClientLivebeautyconfig.OvoResourceUnitcast>) {
        BeautyLog.logInfo("EffectOvoUseReport", "ovoResourceUnitcast: ${successBody.rsp}")
        val rsp = successBody.rsp ?: return
        // Failures while reading the repository state are caught and ignored, so an error only
        // suppresses the tip.
        try {
            val selected = statistics.effectKind?.curEmojiEffect?.value
            val isSameResource = selected != null && selected.id.toString() == rsp.ovoResources?.id
            // only show the tip while the reported resource is the selected one
            if (isSameResource) {
                BeautyLog.logInfo("EffectOvoUseReport", "notifyTip: ${rsp.msg}")
                val msg = rsp.msg
                if (msg != null) {
                    getCommonService().showTip(1, msg)
                }
            }
        } catch (e: Exception) {
        }
    }
}
