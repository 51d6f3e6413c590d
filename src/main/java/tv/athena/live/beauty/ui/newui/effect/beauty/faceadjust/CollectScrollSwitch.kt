/*
 * Hands each Boolean from the flow to a ScrollSwitchCollector for the fragment.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import kotlinx.coroutines.flow.Flow

internal suspend fun Flow<Boolean>.collectScrollSwitch(fragment: FaceAdjustEffectFragment) =
    collect(ScrollSwitchCollector(fragment))
