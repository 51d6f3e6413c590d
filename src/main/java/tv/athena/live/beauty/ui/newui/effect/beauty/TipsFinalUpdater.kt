package tv.athena.live.beauty.ui.newui.effect.beauty

class TipsFinalUpdater(
    private val fragment: BeautyEffectViewPageFragment
) : () -> Unit {
    override fun invoke() {
        // Sets both flags true; ignored while pageViewModel is null.
        fragment.pageViewModel?.updateSeekBarTips(true, true)
    }
}
