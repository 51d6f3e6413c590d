/*
 * Turns each flow value into a float, shows it on the seek bar, then stores it under the effect's
 * id in the fragment's data source.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import kotlinx.coroutines.flow.FlowCollector

import tv.athena.live.beauty.component.common.widget.EffectSeekBar
import unnamed.BeautyEffect
import tv.athena.live.beauty.ui.business.effect.toProgress
import tv.athena.live.beauty.ui.newui.utils.FilterStyleParam

internal class CommonEffectProgressEmitter<T>(
    private val bar: EffectSeekBar,
    private val fragment: BeautyEffectViewPageFragment,
    private val effect: BeautyEffect.CommonEffect,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Non-Number values throw ClassCastException.
        val effectValue = (value as Number).toFloat()
        bar.setProgress(effectValue.toProgress())
        // With no data source, only the bar changes; transparency is left null.
        BeautyEffectViewPageFragment.getDataSource(fragment)?.put(
            effect.effectId.toString(),
            FilterStyleParam(value = effectValue, transparency = null)
        )
    }
}
