/*
 * Swallows long presses (a tab shows no tooltip).
 */
package unnamed

import android.view.View

class LongClickBlocker : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean = true
}
