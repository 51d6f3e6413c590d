/*
 * After logout the account screen that asked for it is closed.
 */
package unnamed

import android.app.Activity

class LogoutDialogAction(private val activity: Activity, private val kind: Int) : LogoutCallback {
    override suspend fun onLogout() {
        if (!activity.isFinishing) activity.finish()
    }
}
