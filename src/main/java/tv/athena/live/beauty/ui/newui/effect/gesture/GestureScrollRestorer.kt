/*
 * Posted by GestureEffectDialogFragment to scroll the gesture view back to the panel state's saved
 * vertical offset, or 0 when none is available.
 */
package tv.athena.live.beauty.ui.newui.effect.gesture

import androidx.core.widget.NestedScrollView

import tv.athena.live.beauty.R

internal class GestureScrollRestorer(private val fragment: GestureEffectDialogFragment) : Runnable {
    override fun run() {
        // ScrollListeners.INSTANCE is installed during scrollTo and ScrollChangeListener only
        // afterwards, so the latter never sees the restoring scroll.
        val self = fragment
        (self.findCachedViewById(R.id.scrollview_gesture) as NestedScrollView).setOnScrollChangeListener(ScrollListeners.INSTANCE)
        val scrollY = self.component?.getPanelState()?.scrollPosition?.y ?: 0
        (self.findCachedViewById(R.id.scrollview_gesture) as NestedScrollView).scrollTo(0, scrollY)
        (self.findCachedViewById(R.id.scrollview_gesture) as NestedScrollView).setOnScrollChangeListener(
            ScrollChangeListener(self)
        )
    }
}
