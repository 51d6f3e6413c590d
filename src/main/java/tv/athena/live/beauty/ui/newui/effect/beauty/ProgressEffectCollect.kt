package tv.athena.live.beauty.ui.newui.effect.beauty

import kotlinx.coroutines.flow.Flow
import tv.athena.live.beauty.component.common.widget.EffectSeekBar
import unnamed.BeautyEffect.ExtendedEffect.FilterUpEffect
/**
 * 用FilterUpEffectProgressEmitter收集特效的进度流
 */
suspend fun collectProgressEffect(
    flow: Flow<Any>,
    seekBar: EffectSeekBar,
    fragment: BeautyEffectViewPageFragment,
    effect: FilterUpEffect
) = flow.collect(
    FilterUpEffectProgressEmitter(
        seekBar,
        fragment,
        effect
    )
)
