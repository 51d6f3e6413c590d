/*
 * Tap on one tab title of a LiveTempTabLayout: while clicks are enabled the tab is selected, the
 * bound view pager moves to its page and the layout's click listener is told.
 */
package unnamed

import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.TextView
import tv.athena.live.beauty.ui.newui.effect.widget.LiveTempTabLayout

class TabTapListener(
    private val layout: LiveTempTabLayout,
    private val titleView: TextView,
    private val index: Int
) : GestureDetector.SimpleOnGestureListener() {

    override fun onDown(e: MotionEvent): Boolean = true

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        if (!layout.clickEnable) return false
        layout.updateTabSelection(index)
        layout.viewPager?.setCurrentItem(index, false)
        layout.tabClickListener?.onTabClick(index)
        return true
    }
}
