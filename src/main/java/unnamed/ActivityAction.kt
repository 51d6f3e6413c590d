/*
 * The back arrow of the account screen: it closes the screen.
 */
package unnamed

import android.app.Activity

class ActivityAction(val activity: Activity, val kind: Int) : () -> Unit {
    override fun invoke() {
        activity.finish()
    }
}
