package tv.athena.live.beauty.ui.newui.effect.beauty

import kotlinx.coroutines.flow.Flow
import tv.athena.live.beauty.component.common.widget.EffectSeekBar
import unnamed.BeautyEffect.ExtendedEffect.FilterUpEffect
/**
 * 用ProgressValueCollector收集数值流
 */
suspend fun collectProgressValue(
    flow: Flow<Any>, seekBar: EffectSeekBar,
    fragment: BeautyEffectViewPageFragment,
    effect: FilterUpEffect
) = flow.collect(
    ProgressValueCollector(
        seekBar, fragment, effect
    )
)
