/*
 * Posted by GestureEffectDialogFragment to scroll the gesture view back to the panel state's saved
 * vertical offset, or 0 when none is available.
 */
package tv.athena.live.beauty.ui.newui.effect.gesture

import androidx.core.widget.NestedScrollView

import tv.athena.live.beauty.R

internal class GestureScrollRestorer(private val fragment: GestureEffectDialogFragment) : Runnable {
    override fun run() {
        // No listener is installed during scrollTo and the recording listener only afterwards, so
        // the latter never sees the restoring scroll.
        val self = fragment
        (self.findCachedViewById(R.id.scrollview_gesture) as NestedScrollView).setOnScrollChangeListener(null as NestedScrollView.OnScrollChangeListener?)
        val scrollY = self.component?.getGesturePanelDialogCache()?.scrollOffset ?: 0
        (self.findCachedViewById(R.id.scrollview_gesture) as NestedScrollView).scrollTo(0, scrollY)
        (self.findCachedViewById(R.id.scrollview_gesture) as NestedScrollView).setOnScrollChangeListener(
            NestedScrollView.OnScrollChangeListener { _, _, y, _, _ -> self.component?.getGesturePanelDialogCache()?.scrollOffset = y }
        )
    }
}
