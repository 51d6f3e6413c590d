/*
 * A vertical scroll rule that saves and restores the matting follow list's scroll offset for each
 * selected group, keyed by the group's bid in the panel cache wrapper.
 */
package unnamed

import tv.athena.live.beauty.ui.matting.view.MattingFollowListFragment
import tv.athena.live.beauty.ui.newui.effect.widget.ObservableScrollRecyclerView

internal class MattingFollowScrollCallback(val view: MattingFollowListFragment) : ObservableScrollRecyclerView.ScrollRule() {
    override fun getTag(): String? = "MattingFollowListFragment"

    override fun isHorizontal(): Boolean {
        return false
    }

    override fun getPosition(): Int {
        val selectedGroup = view.selectedGroup ?: return 0
        val bid = selectedGroup.bid ?: return 0
        // Returns 0 when there is no selected group, bid, component or cache, so the list starts
        // at the top.
        return view.mattingComponent?.panelCacheWrapper?.getScrollHeight(bid) ?: 0
    }

    override fun onScrollOffset(offset: Int) {
        val selectedGroup = view.selectedGroup ?: return
        val bid = selectedGroup.bid ?: return
        view.mattingComponent?.panelCacheWrapper?.setScrollHeight(offset, bid)
    }
}
