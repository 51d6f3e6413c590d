/*
 * Base of the dialog fragments that name their tag as a property: they show under that tag.
 */
package unnamed

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

open class DialogFragmentBase : DialogFragment() {
    open val TAG: String
        get() = javaClass.simpleName

    fun show(manager: FragmentManager) = show(manager, TAG)
}
