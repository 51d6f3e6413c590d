/*
 * Actions of the scan login page: kind 0 closes it (close button); kind 1 takes the camera
 * permission result, so that a granted permission starts the camera flow now or on resume, and a
 * denied one closes the page.
 */
package unnamed

import androidx.lifecycle.Lifecycle
import com.yy.yycampro.person.main.person.ScanLoginActivity

class RequesterTrampoline(private val activity: ScanLoginActivity, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(arg: Any?) {
        if (kind == 1 && arg == true) {
            activity.cameraPending = true
            if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) activity.startCameraFlow()
            return
        }
        activity.finish()
    }
}
