/*
 * Collects any flow, passing every value to a ServerChooseCollector for the fragment.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import kotlinx.coroutines.flow.Flow

suspend fun Flow<Any?>.collectServerChoose(fragment: FaceAdjustEffectFragment) {
    collect(ServerChooseCollector(fragment))
}
