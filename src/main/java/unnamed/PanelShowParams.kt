/*
 * Carries the options for showing a panel: an optional fragment manager that defaults to null, and
 * a reload switch that defaults to true; toString prints both.
 */
package unnamed

import androidx.fragment.app.FragmentManager

class PanelShowParams(val fragmentManager: FragmentManager? = null,
                               val reloadIfNecessary: Boolean = true) {
    override fun toString(): String {
        return buildString {
            append("PanelShowParams(fragmentManager=")
            append(fragmentManager)
            append(", isReloadIfNecessaryDataUnready=")
            append(reloadIfNecessary)
            append(')')
        }
    }
}
