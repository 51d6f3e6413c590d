/*
 * Back on the upgrade dialog dismisses it, unless the upgrade is forced.
 */
package unnamed

import androidx.activity.OnBackPressedCallback
import com.yy.yycampro.person.main.appupdate.UpgradeApkDialog

class DismissBackCallback(val dialog: UpgradeApkDialog) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        if (!dialog.isForce) dialog.dismissAllowingStateLoss()
    }
}
