/*
 * Collects the given flow with an IntelligentShapeTipCollector, suspending until the flow
 * completes, is cancelled or fails.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import kotlinx.coroutines.flow.Flow

internal class ShowIntelligentShapeTipCollecting(
    private val flow: Flow<Boolean?>,
    private val fragment: FaceAdjustEffectFragment
) {
    suspend fun collectIntelligentShapeTip() {
        flow.collect(IntelligentShapeTipCollector(fragment))
    }
}
