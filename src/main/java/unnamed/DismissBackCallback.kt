/*
 * Back on the upgrade dialog dismisses it.
 */
package unnamed

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.DialogFragment

class DismissBackCallback(val dialog: DialogFragment) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        dialog.dismissAllowingStateLoss()
    }
}
