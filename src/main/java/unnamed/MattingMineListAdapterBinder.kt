/*
 * Scroll rule for a vertical list that saves and restores its scroll height in the panel cache
 * wrapper, keyed by the selected group's bid.
 */
package unnamed

import tv.athena.live.beauty.ui.matting.view.MattingMineListFragment
import tv.athena.live.beauty.ui.newui.effect.widget.ObservableScrollRecyclerView

class MattingMineListAdapterBinder(private val view: MattingMineListFragment) : ObservableScrollRecyclerView.ScrollRule() {
    override fun getPosition(): Int {
        // The position falls back to 0 if the selected group, its bid, the component or the cache
        // wrapper is missing.
        return view.selectedGroup?.bid?.let { view.mattingComponent?.panelCacheWrapper?.getScrollHeight(it) } ?: 0
    }

    override fun getTag(): String? {
        return "MattingMineListFragment"
    }

    override fun onScrollOffset(i: Int) {
        // Offsets are dropped when no selected group or cache wrapper is available.
        view.selectedGroup?.bid?.let { view.mattingComponent?.panelCacheWrapper?.setScrollHeight(i,it) }
    }

    override fun isHorizontal(): Boolean {
        return false
    }
}
