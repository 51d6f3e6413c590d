package tv.athena.live.beauty.ui.newui.effect.beauty

import tv.athena.live.beauty.R
import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.component.beauty.utils.bindSeekBar
import tv.athena.live.beauty.component.common.widget.EffectSeekBar
import unnamed.BeautyEffect
import tv.athena.live.beauty.ui.newui.utils.fragmentScope
import tv.athena.live.beauty.ui.newui.utils.hideView
import tv.athena.live.beauty.ui.newui.utils.showView

/**
 * Each emission rebuilds the first seek bar for the selected filter, and null leaves both bars
 * hidden.
 */
internal class CommonFilterProgressCollector(
    private val fragment: BeautyEffectViewPageFragment,
) : FlowCollector<BeautyEffect.CommonEffect?> {
    /**
     * Hiding and cancelling come first so that a new filter never runs beside the previous one's
     * collectors.
     */
    override suspend fun emit(value: BeautyEffect.CommonEffect?) {
        fragment.findViewCached<EffectSeekBar>(R.id.ent_effect_first_seekbar)?.hideView()
        fragment.findViewCached<EffectSeekBar>(R.id.ent_effect_second_seekbar)?.hideView()
        fragment.portraitJob?.cancel()
        fragment.portraitJob = null

        fragment.cancelJobs()
        if (value != null) {
            fragment.findViewCached<EffectSeekBar>(R.id.ent_effect_first_seekbar)?.apply {
                bindSeekBar(
                    HandleProgressUiFirst(fragment),
                    HandleProgressUiSecond(fragment),
                )
                // Progress from the effect is collected only while the fragment is started.
                fragment.landscapeCollectJob = fragmentScope(fragment).launchWhenStarted(
                    CollectSeekBarFilter(value.progressFlow, this)
                )
                setTitle(fragment.getString(R.string.bui_beauty_panel_seekbar_filter_tip), true)
                setSubTile("")
                showView()
                // Cancelled first so that only one reset collector follows this bar.
                fragment.landscapeJob?.cancel()
                fragment.landscapeJob = fragmentScope(fragment).launchWhenStarted(
                    CollectSeekBarEffect(value.resetFlow, this, fragment, value)
                )
            }
        }
    }
}
