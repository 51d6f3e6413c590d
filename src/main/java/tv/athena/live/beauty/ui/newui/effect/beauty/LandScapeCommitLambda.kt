package tv.athena.live.beauty.ui.newui.effect.beauty

class LandScapeCommitLambda(private val fragment: BeautyEffectViewPageFragment) : () -> Unit {
    override fun invoke() {
        // This applies the tips without a reset. A null pageViewModel makes it do nothing.
        fragment.pageViewModel?.refreshTips(apply = true, reset = false)
    }
}
