/*
 * Asks the user to confirm a switch change and returns whether they confirmed. lastSelected picks
 * between two confirm dialogs, and both are built as a ConfirmDialogConfig on
 * childFragmentManager. Both are shown through CommonDialogService, whose result is returned
 * unchanged.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import androidx.core.content.ContextCompat
import tv.athena.live.beauty.ui.newui.effect.dialog.CommonDialogService
import unnamed.ConfirmDialogConfig

internal suspend fun BeautyEffectViewPageFragment.ensureDialogResult(lastSelected: Boolean): Boolean {
    if (lastSelected) {
        // 用户希望解除开关
        val dialogBuilder = ConfirmDialogConfig(getString(2131886884))
                .apply {
                    // The alert icon is set only when panelStyle is non-null; otherwise icon is
                    // left unset.
                    panelStyle?.let { icon = it.getAlertIcon() }
                    confirmText = getString(2131886881)
                    cancelText = getString(2131886883)
                    confirmColor = ContextCompat.getColor(requireContext(), 2131099696)
                }
        return CommonDialogService.showConfirmDialog(childFragmentManager, dialogBuilder)
    } else {
        // Only this branch, for turning the switch on, adds a message under the title.
        val dialogBuilder = ConfirmDialogConfig(getString(2131886880))
                .apply {
                    message = getString(2131886882)
                    panelStyle?.let { icon = it.getAlertIcon() }
                    confirmText = getString(2131886878)
                    cancelText = getString(2131886879)
                    confirmColor = ContextCompat.getColor(requireContext(), 2131099696)
                }
        return CommonDialogService.showConfirmDialog(childFragmentManager, dialogBuilder)
    }
}
