package tv.athena.live.beauty.ui.newui.effect.beauty

import tv.athena.live.beauty.component.common.widget.EffectSeekBar
import unnamed.BeautyEffect.ExtendedEffect.FilterUpEffect
class LandScapeTitleClickListener(
    private val seekBar: EffectSeekBar,
    private val fragment: BeautyEffectViewPageFragment,
    private val effect: FilterUpEffect
) : EffectSeekBar.OnClickTitleListener {
    /**
     * Both title callbacks go through updateProgressUi and differ only in the last argument: false
     * here, true in the save variant.
     */
    override fun onClickTitleWithoutSave() {
        BeautyEffectViewPageFragment.updateProgressUi(seekBar, fragment, effect, false)
    }

    override fun onClickTitleWithSave() {
        BeautyEffectViewPageFragment.updateProgressUi(seekBar, fragment, effect, true)
    }
}
