/*
 * Forwards a seek bar's progress events for one filter-up effect to the fragment's static progress
 * update, with the same bar, controller and effect each time. It passes false while progress is
 * changing and true once it finishes.
 */
package unnamed

import tv.athena.live.beauty.component.common.widget.EffectSeekBar
import tv.athena.live.beauty.ui.newui.effect.beauty.BeautyEffectViewPageFragment

class SeekBarListener(
    private val seekBar: EffectSeekBar,
    private val effectController: BeautyEffectViewPageFragment,
    private val effectItem: BeautyEffect.ExtendedEffect.FilterUpEffect
) : EffectSeekBar.ProgressListener {
    override fun onProgressChanging() {
        BeautyEffectViewPageFragment.updateProgressUi(seekBar, effectController, effectItem, false)
    }

    override fun onProgressFinished() {
        BeautyEffectViewPageFragment.updateProgressUi(seekBar, effectController, effectItem, true)
    }
}
