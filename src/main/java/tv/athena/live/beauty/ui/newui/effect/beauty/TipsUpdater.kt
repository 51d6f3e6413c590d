package tv.athena.live.beauty.ui.newui.effect.beauty

class TipsUpdater(
    private val fragment: BeautyEffectViewPageFragment
) : () -> Unit {
    override fun invoke() {
        // Does nothing while viewModel is null.
        fragment.viewModel?.reportEffectProgress(false, true)
    }
}
