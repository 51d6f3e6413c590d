/*
 * Shows the intelligent face-shape bubble tip over the face effect list when a Boolean flow emits
 * true. Every value is logged, and false and null are ignored. A null anywhere in the chain
 * beautyContext, commonService, bubbleTipsManage, viewModel or tip skips the tip without error.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.R
import tv.athena.live.beauty.ui.newui.effect.widget.ObservableScrollRecyclerView
import tv.athena.live.beauty.utils.LogWrapper

internal class IntelligentShapeTipCollector(
    private val fragment: FaceAdjustEffectFragment
) : FlowCollector<Boolean?> {
    override suspend fun emit(value: Boolean?) {
        LogWrapper.d("FaceAdjustEffectFragment", "[showIntelligentShapeTip] showIntelligentBubbleTipsFlow:$value")
        if (value != true) return
        val context = fragment.beautyContext
        context?.let {
            it.commonService
        }?.let { service ->
            service.bubbleTipsManage()
        }?.let { bubbleTipsManage ->
            if (!bubbleTipsManage.isTipAvailable()) return
            // Suspends 200 ms before showing the tip; requireView below throws
            // IllegalStateException if the fragment has no view by then.
            kotlinx.coroutines.delay(200)
            fragment.viewModel?.let {
                it.tip
            }?.let { tip ->
                tip.showIntelligentTip(
                    fragment.adapter,
                    fragment.requireView().findViewById<ObservableScrollRecyclerView>(R.id.ent_face_effect_beauty_list).getLayoutManager(),
                    fragment.requireView().findViewById(R.id.ent_face_effect_beauty_list)
                )
            }
        }
    }
}
