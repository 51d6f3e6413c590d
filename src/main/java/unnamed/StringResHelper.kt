/*
 * A string resource read through the fragment showing it.
 */
package unnamed

import androidx.fragment.app.Fragment

object StringResHelper {
    fun getString(resId: Int, fragment: Fragment): String = fragment.getString(resId)
}
