/*
 * Collects a flow into a FilterUpEffectProgressEmitter, so each emitted value moves the seek bar
 * and updates the fragment's stored parameter for one filter-up effect.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import kotlinx.coroutines.flow.Flow

import tv.athena.live.beauty.component.common.widget.EffectSeekBar
import unnamed.BeautyEffect
private class FilterUpEffectProgressCollector(
    private val flow: Flow<Any>,
    private val bar: EffectSeekBar,
    private val fragment: BeautyEffectViewPageFragment,
    private val effect: BeautyEffect.ExtendedEffect.FilterUpEffect,
) {

    suspend fun collect() {
        // Suspends until the flow ends.
        flow.collect(
            FilterUpEffectProgressEmitter(
                bar,
                fragment,
                effect
            )
        )
    }

}
