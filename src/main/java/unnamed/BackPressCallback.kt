/*
 * Back on a panel: a dialog panel closes; the resource library first leaves its manage mode, and
 * otherwise lets the activity handle back.
 */
package unnamed

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.yy.yycampro.baselib.api.home.resourcelibrary.IResourceLibraryService

class BackPressCallback(val fragment: Fragment) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        if (fragment is DialogFragment) {
            fragment.dismissAllowingStateLoss()
            return
        }
        val service = AxisCenter.getService(IResourceLibraryService::class.java)
        if (service?.manageStatusFlow?.replayCache?.lastOrNull() == true) {
            service.updateManageStatusFlow(false)
            return
        }
        isEnabled = false
        fragment.activity?.onBackPressedDispatcher?.onBackPressed()
        isEnabled = true
    }
}
