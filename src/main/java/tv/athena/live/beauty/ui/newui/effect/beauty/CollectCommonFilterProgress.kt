/*
 * Suspends while collecting the reset-position flow, handing each emitted common effect to a
 * CommonFilterProgressCollector for the fragment.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import kotlinx.coroutines.flow.Flow
import unnamed.BeautyEffect
internal suspend inline fun collectCommonFilterProgress(
    resetPosition: Flow<BeautyEffect.CommonEffect?>,
    fragment: BeautyEffectViewPageFragment,
) =
    resetPosition.collect(CommonFilterProgressCollector(fragment))
