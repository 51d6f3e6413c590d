package tv.athena.live.beauty.ui.newui.effect.beauty

import tv.athena.live.beauty.ui.business.effect.toPercent
import tv.athena.live.beauty.ui.newui.utils.fragmentScope

class LandScapeProgressLambda(private val fragment: BeautyEffectViewPageFragment) : (Int) -> Unit {
    override fun invoke(progress: Int) {
        // The progress is converted back to a value before it is applied. Nothing happens while
        // viewModel is null.
        fragment.fragmentScope().launchWhenResumed {
            fragment.viewModel?.updateCurFilterValue(progress.toPercent(), true)
        }
    }
}
