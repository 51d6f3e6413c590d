/*
 * The app's base dialog fragment: it shows and logs under the tag the subclass gives in getTAG.
 */
package unnamed

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

open class TaggedDialogFragment : DialogFragment() {
    open fun getTAG(): String = javaClass.simpleName

    fun show(manager: FragmentManager) = show(manager, getTAG())
}
