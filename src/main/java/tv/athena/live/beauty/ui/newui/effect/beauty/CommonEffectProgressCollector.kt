/*
 * Collects a flow into a CommonEffectProgressEmitter, so each emitted value moves the seek bar and
 * updates the fragment's stored parameter for one common effect.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import kotlinx.coroutines.flow.Flow

import tv.athena.live.beauty.component.common.widget.EffectSeekBar
import unnamed.BeautyEffect
private class CommonEffectProgressCollector(
    private val flow: Flow<Any>,
    private val bar: EffectSeekBar,
    private val fragment: BeautyEffectViewPageFragment,
    private val effect: BeautyEffect.CommonEffect,
) {

    suspend fun collect() {
        // Suspends until the flow ends.
        flow.collect(
            CommonEffectProgressEmitter(
                bar,
                fragment,
                effect
            )
        )
    }

}
