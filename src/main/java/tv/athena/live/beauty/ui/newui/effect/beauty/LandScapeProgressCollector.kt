/*
 * Moves the seek bar to each value collected from a flow, after converting it from a float to a
 * progress.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.component.common.widget.EffectSeekBar
import tv.athena.live.beauty.ui.business.effect.toProgress

class LandScapeProgressCollector(
    private val seekBar: EffectSeekBar
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        // A value that is not a Number throws ClassCastException here.
        val progress = (value as Number).toFloat().toProgress()
        seekBar.setProgressValue(progress, true)
    }
}
