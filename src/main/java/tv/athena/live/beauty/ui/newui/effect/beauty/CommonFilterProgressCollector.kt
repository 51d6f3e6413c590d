/*
 * Resets the filter seek bars and restarts the jobs that drive them each time a common effect is
 * emitted. Every emission first hides both seek bars and cancels the portrait job and the
 * fragment's other jobs. A null effect stops there and leaves the bars hidden. A non-null effect
 * reuses the first seek bar. Its touches preview and report the filter value through the view
 * model, and displayValue drives its progress. CommonEffectProgressEmitter collects latestValue in
 * landscapeJob.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import tv.athena.live.beauty.R
import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.component.beauty.utils.bindSeekBarTouch
import tv.athena.live.beauty.ui.business.effect.toPercent
import tv.athena.live.beauty.ui.business.effect.toProgress
import tv.athena.live.beauty.component.common.widget.EffectSeekBar
import unnamed.BeautyEffect
import tv.athena.live.beauty.ui.newui.utils.fragmentScope
import tv.athena.live.beauty.ui.newui.utils.hideView
import tv.athena.live.beauty.ui.newui.utils.showView

internal class CommonFilterProgressCollector(
    private val fragment: BeautyEffectViewPageFragment,
) : FlowCollector<BeautyEffect.CommonEffect?> {
    override suspend fun emit(value: BeautyEffect.CommonEffect?) {
        fragment.findViewCached<EffectSeekBar>(R.id.ent_effect_first_seekbar)?.hideView()
        fragment.findViewCached<EffectSeekBar>(R.id.ent_effect_second_seekbar)?.hideView()
        fragment.portraitJob?.cancel()
        fragment.portraitJob = null

        fragment.cancelJobs()
        // Only a non-null effect brings the first seek bar back; the second one stays hidden after
        // every emission.
        if (value != null) {
            fragment.findViewCached<EffectSeekBar>(R.id.ent_effect_first_seekbar)?.apply {
                // Moving the bar previews the filter value, letting go reports it.
                bindSeekBarTouch(
                    { progress -> fragment.viewModel?.updateCurFilterValue(progress.toPercent(), false) },
                    { fragment.viewModel?.reportEffectProgress(false, true) },
                )
                setRange(100, 0)
                fragment.landscapeCollectJob = fragmentScope(fragment).launchWhenStarted {
                    // Each displayed value is turned into seek-bar progress with toProgress, so
                    // the bar follows the effect's value.
                    value.displayValue.collect { setProgress(it.toProgress()) }
                }
                setTile(fragment.getString(R.string.bui_beauty_panel_seekbar_filter_tip), true)
                setSubTile("")
                showView()
                // The latest value is kept in the data source, keyed by the filter id.
                fragment.landscapeJob?.cancel()
                // Cancelling the previous landscapeJob just before this keeps one latestValue
                // collector running for the bar at a time.
                fragment.landscapeJob = fragmentScope(fragment).launchWhenStarted {
                    value.latestValue.collect(CommonEffectProgressEmitter(this@apply, fragment, value))
                }
            }
        }
    }
}
