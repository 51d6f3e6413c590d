package tv.athena.live.beauty.ui.newui.effect.beauty

import kotlinx.coroutines.flow.Flow
import tv.athena.live.beauty.ui.business.effect.data.FilterEffect

/**
 * Suspends while the flow emits. Each emitted style resets and rebinds the seek bars.
 */
suspend fun BeautyEffectViewPageFragment.collectProgressOnStyleFilter(styleFilterEffects: Flow<FilterEffect.StyleUpEffect>) {
    styleFilterEffects.collect(FilterStyleProgressCollector(this))
}
