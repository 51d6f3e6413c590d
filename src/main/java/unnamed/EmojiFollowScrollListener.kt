/*
 * Scroll rule for a vertical list that reads and stores its scroll offset in the owner fragment's
 * panel repository, keyed by the current effect group's bid.
 */
package unnamed

import tv.athena.live.beauty.ui.newui.effect.emoji.list.EmojiFollowListFragment
import tv.athena.live.beauty.ui.newui.effect.widget.ObservableScrollRecyclerView

/**
 * 关注列表滚动位置的读取与保存。
 */
internal class EmojiFollowScrollListener(
    private val owner: EmojiFollowListFragment,
) : ObservableScrollRecyclerView.ScrollRule() {

    override fun getTag(): String = "EmojiFollowListFragment"

    override fun isHorizontal(): Boolean = false

    override fun getPosition(): Int {
        // With no group bid, component or repository, the position is 0, and onScrollOffset drops
        // the offset in the same cases.
        val bid = owner.effectGroup?.bid ?: return 0
        return PanelDialogCache(owner.effectComponent?.panelDialogCache?.cache).getEmojiScrollHeight(bid)
    }

    override fun onScrollOffset(offset: Int) {
        val bid = owner.effectGroup?.bid ?: return
        val repository = owner.effectComponent?.panelDialogCache ?: return
        PanelDialogCache(repository.cache).setEmojiScrollHeight(offset, bid)
    }
}
