/*
 * Collects a flow into a MakeUpEffectProgressEmitter, so each emitted value moves the seek bar and
 * updates the fragment's stored parameter for one make-up effect list.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import kotlinx.coroutines.flow.Flow

import tv.athena.live.beauty.component.common.widget.EffectSeekBar
import unnamed.BeautyEffect
private class MakeUpEffectProgressCollector(
    private val flow: Flow<Any>,
    private val bar: EffectSeekBar,
    private val fragment: BeautyEffectViewPageFragment,
    private val effect: BeautyEffect.ExtendedEffect.MakeUpEffectList,
) {

    suspend fun collect() {
        // Suspends until the flow ends.
        flow.collect(
            MakeUpEffectProgressEmitter(
                bar,
                fragment,
                effect
            )
        )
    }

}
