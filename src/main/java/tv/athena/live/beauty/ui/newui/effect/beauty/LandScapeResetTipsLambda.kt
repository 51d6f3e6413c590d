/*
 * Applies and resets the tips through the view model, and does nothing while viewModel is null.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

class LandScapeResetTipsLambda(private val fragment: BeautyEffectViewPageFragment) : () -> Unit {
    override fun invoke() {
        fragment.viewModel?.refreshTips(apply = true, reset = true)
    }
}
