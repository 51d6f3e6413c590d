/*
 * Handles taps on one tab of a LiveTabLayout. While clicks are disabled, a tap only shows a toast.
 * Otherwise it moves the pager to this tab's position and fires the event of the cached tab view.
 */
package unnamed

import android.view.MotionEvent
import tv.athena.live.beauty.ui.bridge.toastService
import tv.athena.live.beauty.ui.newui.effect.widget.LiveTabLayout
import tv.athena.live.beauty.ui.newui.effect.widget.RedPointTextView
import tv.athena.live.beauty.R

class TabClickListener(
    val tabLayout: LiveTabLayout,
    val redPointView: RedPointTextView,
    val position: Int
) :
    HorizontalSwipeListener() {
    override fun onDown(motionEvent: MotionEvent): Boolean {
        // Consumes the down event, so the tap sequence goes on to onSingleTapUp.
        return true
    }

    override fun onSingleTapUp(motionEvent: MotionEvent): Boolean {
        return if (!tabLayout.clickEnabled) {
            toastService().showToast(0, redPointView.context.getString(R.string.ent_beauty_live_not_click_before))
            true
        } else {
            // Smooth-scrolls the pager. A null pager or an uncached tab just skips its step, and
            // the tap is consumed either way.
            tabLayout.viewPager?.setCurrentItem(position, true)
            val tab = tabLayout.tabViewCache[position]
            (tab as? LiveTabLayout.OnTabEventListener)?.onTabEvent()
            true
        }
    }
}
