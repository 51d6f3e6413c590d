/*
 * Shows an OVO resource report's message as a tip, but only while the reported resource is still
 * the selected kind. The response is logged, cast to OvoResourceUnitcast, and compared by id with
 * the kind view model's selected value. The effect module's OVO state must also be present. A null
 * response or null message shows nothing.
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
    SuccessCallback<Lpfm2ClientLivebeautyconfig.OvoResourceUnitcast> {

    override fun onSuccess(successBody: SuccessBody<Lpfm2ClientLivebeautyconfig.OvoResourceUnitcast>) {
        BeautyLog.logInfo("EffectOvoUseReport", "ovoResourceUnitcast: ${successBody.rsp}")
        val rsp = successBody.rsp as Lpfm2ClientLivebeautyconfig.OvoResourceUnitcast?
        if (rsp != null) {
            val report = statistics
            // Failures while reading view model or module state are caught and ignored, so an
            // error only suppresses the tip.
            try {
                val selected = report.kindViewModel?.selectedKind?.value as EffectKindItem?
                val isSameResource = selected != null && selected.id == rsp.ovoResources.id
                val ovoState = report.beautyContext?.moduleHolder?.effectModule?.getOvoComponent()?.getOvoState()
                // only show the tip while the reported resource is the selected one
                if (isSameResource && ovoState != null) {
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
}
