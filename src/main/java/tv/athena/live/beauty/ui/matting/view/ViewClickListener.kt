package tv.athena.live.beauty.ui.matting.view

import android.view.View

/**
 * Clicks of the matting panel: action 0 closes the panel, actions 1 (top-right green screen
 * button) and 2 (green screen entrance) open the green screen settings unless green screen is
 * mutually exclusive with the effect in use.
 */
internal class ViewClickListener(
    private val fragment: MattingEffectViewPageDialogFragment,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        if (action == 0) {
            fragment.dismissAllowingStateLoss()
            return
        }
        val repository = fragment.mattingComponent?.greenMattingRepoFlow?.value ?: return
        if (!repository.isMattingMutexWithEffect(true)) {
            repository.openGreenMattingSettingDialog(fragment.parentFragmentManager)
        }
    }
}
