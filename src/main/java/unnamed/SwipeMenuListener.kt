/*
 * Keeps at most one swipe menu open per history list adapter (BeautyHistoryListAdapter) by recording the open layout in its
 * openedMenu.
 */
package unnamed

import tv.athena.live.beauty.component.ui.newui.effect.history.opt.BeautyHistoryListAdapter
import tv.athena.live.beauty.component.ui.newui.effect.widget.SwipeLinearMenuLayout

internal class SwipeMenuListener (val owner: BeautyHistoryListAdapter) :
    SwipeLinearMenuLayout.SwipeListener {
    override fun onSwiping(layout: SwipeLinearMenuLayout) {}
    override fun onMenuOpened(layout: SwipeLinearMenuLayout) {
            val host = owner
            BeautyLog.logInfo(host.logTag(), "onOpened:$layout <- ${host.openedMenu}")

        val openedL = host.openedMenu
        if (openedL == null) {
            host.openedMenu = layout
        } else {
            // Opening a different layout smoothly closes the one that was open before; reopening
            // the same layout leaves it as it is.
            if (host.openedMenu != layout) openedL.smoothClose()
            host.openedMenu = layout
        }
    }

    override fun onMenuClosed(layout: SwipeLinearMenuLayout) {
            val host = owner

            BeautyLog.logInfo(host.logTag(), "onClosed:$layout <- ${host.openedMenu}")

        // The record is cleared only when the closed layout is the recorded one, so a late close
        // of a replaced menu keeps the newer record.
        if (host.openedMenu == layout) owner.openedMenu = null
    }
}
