/*
 * Collects slim-status values into a new BodySlimBubbleTipCollector for the fragment, suspending
 * until the flow ends.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import kotlinx.coroutines.flow.Flow
import tv.athena.live.beauty.ui.business.effect.effecttips.IHasSlim

suspend inline fun Flow<IHasSlim?>.collectBodySlimBubbleTips(fragment: FaceAdjustEffectFragment){
    collect(BodySlimBubbleTipCollector(fragment))
}
