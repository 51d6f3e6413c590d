/*
 * Turns each flow value into a float, shows it on the seek bar, and stores it with the effect's
 * current default value as transparency.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import kotlinx.coroutines.flow.FlowCollector

import tv.athena.live.beauty.component.common.widget.EffectSeekBar
import unnamed.BeautyEffect
import tv.athena.live.beauty.ui.business.effect.toProgress
import tv.athena.live.beauty.ui.newui.utils.FilterStyleParam

internal class FilterUpEffectProgressEmitter<T>(
    private val bar: EffectSeekBar,
    private val fragment: BeautyEffectViewPageFragment,
    private val effect: BeautyEffect.ExtendedEffect.FilterUpEffect,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Non-Number values throw ClassCastException.
        val effectValue = (value as Number).toFloat()
        bar.setProgress(effectValue.toProgress())
        // defaultValueFlow is read anew at each emit; with no data source, only the bar changes.
        BeautyEffectViewPageFragment.getDataSource(fragment)?.put(
            effect.effectId.toString(),
            FilterStyleParam(value = effectValue, transparency = effect.defaultValueFlow.value)
        )
    }
}
