/*
 * Moves the seek bar to each flow value, converted with toProgress, without touching any data
 * source.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import kotlinx.coroutines.flow.FlowCollector

import tv.athena.live.beauty.component.common.widget.EffectSeekBar
import tv.athena.live.beauty.ui.business.effect.toProgress

internal class SeekBarProgressEmitter<T>(
    private val bar: EffectSeekBar,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Non-Number values throw ClassCastException.
        bar.setProgressValue((value as Number).toFloat().toProgress(), true)
    }
}
