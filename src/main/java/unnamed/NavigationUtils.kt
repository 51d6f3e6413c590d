/*
 * Back-stack helpers for screens that handle back presses themselves.
 */
package unnamed

import androidx.fragment.app.FragmentActivity

object NavigationUtils {
    fun getBackStackCount(activity: FragmentActivity): Int = activity.supportFragmentManager.backStackEntryCount
}
