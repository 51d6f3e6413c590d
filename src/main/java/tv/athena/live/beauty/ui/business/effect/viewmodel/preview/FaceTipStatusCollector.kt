/*
 * Copies each show or hide decision into the engine's needShowFaceTipFlow and keeps the
 * EmojiNoFace tip in the engine's tip list in step with it.
 */
package tv.athena.live.beauty.ui.business.effect.viewmodel.preview

import kotlinx.coroutines.flow.FlowCollector
import unnamed.BeautyLog
import unnamed.BodyWarning

internal class FaceTipStatusCollector(
    private val viewModel: EffectPreviewViewModel
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        val show = value
        val engineApi = viewModel.beautyContext.store.beautyEngine
        BeautyLog.logInfo("EffectTipsRepository", "[setNeedShowFaceTipStatus] show:$show")
        engineApi.needShowFaceTipFlow.tryEmit(value)
        val noFaceTip = BodyWarning.EmojiNoFace
        if (show) {
            // The hasTips checks stop the tip from being added twice or removed when it is absent.
            if (!engineApi.hasTips(noFaceTip)) {
                engineApi.addTips(noFaceTip)
            }
        } else {
            if (engineApi.hasTips(noFaceTip)) {
                engineApi.removeTips(noFaceTip)
            }
        }
    }
}
