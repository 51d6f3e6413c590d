/*
 * Reports effect progress with flags true, false; a null viewModel drops the call.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

class TipsResetUpdater(
    private val fragment: BeautyEffectViewPageFragment
) : () -> Unit {
    override fun invoke() {
        fragment.viewModel?.reportEffectProgress(true, false)
    }
}
