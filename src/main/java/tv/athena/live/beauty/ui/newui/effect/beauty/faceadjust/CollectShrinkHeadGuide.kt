/*
 * Hands each Boolean from the flow to a ShrinkHeadGuideCollector for the fragment.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import kotlinx.coroutines.flow.Flow

internal suspend fun Flow<Boolean>.collectShrinkHeadGuide(fragment: FaceAdjustEffectFragment) {
    collect(ShrinkHeadGuideCollector(fragment))
}
