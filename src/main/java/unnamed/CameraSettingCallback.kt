/*
 * No-argument actions of the camera settings dialog, told apart by kind: 0 closes the dialog and
 * goes back to the panel beneath, 1 turns depth of field on or off.
 */
package unnamed

import com.yy.yycampro.home.main.ui.displayset.CameraSettingDialogFragment

class CameraSettingCallback(val fragment: CameraSettingDialogFragment, val kind: Int) : CameraCallback2 {
    override fun invoke() {
        when (kind) {
            0 -> fragment.dismissAllowingStateLoss()
            else -> fragment.viewModel.displaySetController?.let { it.setEnabled(!it.dofEnabledState.value) }
        }
    }
}
