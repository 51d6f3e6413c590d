/*
 * Previews a seek-bar progress by converting it to a percent and passing it to
 * viewModel.previewProgress once the fragment reaches the created state.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import tv.athena.live.beauty.ui.business.effect.toPercent
import tv.athena.live.beauty.ui.newui.utils.fragmentScope

class LandScapePreviewLambda(private val fragment: BeautyEffectViewPageFragment) : (Int) -> Unit {
    override fun invoke(progress: Int) {
        fragment.fragmentScope().launchWhenCreated {
            fragment.viewModel?.previewProgress(progress.toPercent())
        }
    }
}
