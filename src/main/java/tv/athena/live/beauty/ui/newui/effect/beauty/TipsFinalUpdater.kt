package tv.athena.live.beauty.ui.newui.effect.beauty

class TipsFinalUpdater(
    private val fragment: BeautyEffectViewPageFragment
) : () -> Unit {
    override fun invoke() {
        // Sets both flags true; ignored while viewModel is null.
        fragment.viewModel?.reportEffectProgress(true, true)
    }
}
