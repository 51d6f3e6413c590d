package tv.athena.live.beauty.ui.newui.effect.beauty

import kotlinx.coroutines.flow.Flow
import tv.athena.live.beauty.ui.business.effect.data.FilterEffect

/**
 * Suspends until the flow completes, rebuilding the filter seek bar for each emission.
 */
internal suspend inline fun collectCommonFilterProgress(
    resetPosition: Flow<FilterEffect.CommonEffect?>,
    fragment: BeautyEffectViewPageFragment,
) =
    resetPosition.collect(CommonFilterProgressCollector(fragment))
