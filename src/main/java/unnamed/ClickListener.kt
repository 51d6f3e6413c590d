/*
 * Click listener of panels and rows that only take the click, so it does not reach the views
 * beneath; kind tells the call sites apart.
 */
package unnamed

import android.view.View

class ClickListener(val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
