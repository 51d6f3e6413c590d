/*
 * After logout the account screen that asked for it opens the login screen and is closed
 * (logoutAfterDelay) with RESULT_OK, so the person page that launched it is made again.
 */
package unnamed

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.yy.yycampro.person.main.person.logoutAfterDelay

class LogoutDialogAction(private val activity: Activity, private val kind: Int) : LogoutCallback {
    override suspend fun onLogout() {
        logoutAfterDelay(activity as FragmentActivity) { activity.setResult(Activity.RESULT_OK) }
    }
}
