/*
 * Links a vertical scrolling list to a per-group scroll-height cache. Offsets reported by the list
 * are stored under the fragment's current group bid, and the same bid reads the stored height back
 * as the position to restore.
 */
package unnamed

import tv.athena.live.beauty.ui.matting.view.MattingEffectListFragment
import tv.athena.live.beauty.ui.newui.effect.widget.ObservableScrollRecyclerView

class MattingEffectListCallback(val matting: MattingEffectListFragment) :
        ObservableScrollRecyclerView.ScrollRule() {
    override fun onScrollOffset(offset: Int) {
        matting.effectGroup?.bid?.let {
            matting.mattingComponent?.panelCacheWrapper?.setScrollHeight(offset, it)
        }
    }

    override fun isHorizontal(): Boolean = false

    override fun getTag(): String = "MattingEffectListFragment"

    /**
     * Falls back to 0 when the group, bid, component or cache is missing, so the list then starts
     * at the top.
     */
    override fun getPosition(): Int = matting.effectGroup?.bid?.let { bid ->
        matting.mattingComponent?.panelCacheWrapper?.getScrollHeight(bid)
    } ?: 0
}
