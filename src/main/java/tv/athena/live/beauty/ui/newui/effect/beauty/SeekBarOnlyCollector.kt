/*
 * Collects a flow into a SeekBarOnlyEmitter, so each value only moves the seek bar.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import kotlinx.coroutines.flow.Flow

import tv.athena.live.beauty.component.common.widget.EffectSeekBar

private class SeekBarOnlyCollector(
    private val flow: Flow<Any>,
    private val bar: EffectSeekBar,
) {
    suspend fun collect() {
        // Suspends until the flow ends.
        flow.collect(SeekBarOnlyEmitter(bar))
    }
}
