/*
 * Shows each flow value on the seek bar, but stores only the effect's displayed value as
 * transparency, leaving the parameter's value null.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import kotlinx.coroutines.flow.FlowCollector

import tv.athena.live.beauty.component.common.widget.EffectSeekBar
import unnamed.BeautyEffect
import tv.athena.live.beauty.ui.business.effect.toProgress
import tv.athena.live.beauty.ui.newui.utils.FilterStyleParam

internal class MakeUpEffectProgressEmitter<T>(
    private val bar: EffectSeekBar,
    private val fragment: BeautyEffectViewPageFragment,
    private val effect: BeautyEffect.ExtendedEffect.MakeUpEffectList,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Non-Number values throw ClassCastException.
        val effectValue = (value as Number).toFloat()
        bar.setProgress(effectValue.toProgress())
        // The emitted number is not stored here; with no data source, only the bar changes.
        BeautyEffectViewPageFragment.getDataSource(fragment)?.put(
            effect.effectId.toString(),
            FilterStyleParam(value = null, transparency = effect.displayValue.value)
        )
    }
}
