/*
 * Feeds each flow emission to a FaceAdjustEffectCollector bound to this fragment.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import kotlinx.coroutines.flow.Flow

internal suspend fun FaceAdjustEffectFragment.collectFaceEffects(flow: Flow<*>) {
    flow.collect(
        FaceAdjustEffectCollector(this)
    )
}
