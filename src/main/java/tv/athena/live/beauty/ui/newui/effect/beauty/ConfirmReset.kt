package tv.athena.live.beauty.ui.newui.effect.beauty

import androidx.core.content.ContextCompat
import tv.athena.live.beauty.ui.newui.effect.dialog.CommonDialogService
import unnamed.ConfirmDialogConfig

/** 确认重置 */
internal suspend fun BeautyEffectViewPageFragment.confirmReset(resetName: String) {
    val fragmentManager = childFragmentManager
    val dialogBuilder = ConfirmDialogConfig(resetName).apply {
        confirmText = getString(2131886924)
        panelStyle?.let { icon = it.getAlertIcon() }

        cancelText = getString(2131886927)
        confirmColor = ContextCompat.getColor(requireContext(), 2131099696)
    }
    // Reset runs only when the dialog returns true; otherwise the face repository is left as it is.
    if (CommonDialogService.showConfirmDialog(fragmentManager, dialogBuilder)) {
        viewModel?.getCurEditKind()?.resetFaceEffect()
    }
}
