package tv.athena.live.beauty.ui.newui.effect.beauty

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.component.common.widget.EffectSeekBar
import unnamed.BeautyEffect.ExtendedEffect.FilterUpEffect
import tv.athena.live.beauty.ui.business.effect.toProgress
import tv.athena.live.beauty.ui.newui.utils.FilterStyleParam

/**
 * 把收到的数值转换为进度设到Seek Bar上，
 * 并在进度缓存中记录该特效的参数。
 */
class ProgressValueCollector(
    private val seekBar: EffectSeekBar,
    private val fragment: BeautyEffectViewPageFragment,
    private val effect: FilterUpEffect
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        // A value that is not a Number throws ClassCastException here, so the flow must emit
        // numbers only.
        val flValue = (value as Number).toFloat()
        val progress = flValue.toProgress()
        seekBar.setProgress(progress)
        // The entry pairs the effect's current displayValue with the received value and is keyed by
        // the effect id as a string. Nothing is cached while there is no data source.
        BeautyEffectViewPageFragment.getDataSource(fragment)?.put(effect.effectId.toString(), FilterStyleParam(effect.displayValue.value, flValue))
    }
}
