package tv.athena.live.beauty.ui.newui.effect.beauty

class LandScapeCommitLambda(private val fragment: BeautyEffectViewPageFragment) : () -> Unit {
    override fun invoke() {
        // This applies the tips without a reset. A null viewModel makes it do nothing.
        fragment.viewModel?.refreshTips(apply = true, reset = false)
    }
}
