/*
 * Feeds each emitted style or filter effect to a FilterStyleProgressCollector, suspending until
 * the flow ends.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import kotlinx.coroutines.flow.Flow
import unnamed.BeautyEffect
suspend fun BeautyEffectViewPageFragment.collectProgressOnStyleFilter(styleFilterEffects: Flow<BeautyEffect.ExtendedEffect>) {
    styleFilterEffects.collect(FilterStyleProgressCollector(this))
}
