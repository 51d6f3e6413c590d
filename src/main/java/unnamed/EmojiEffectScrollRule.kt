/*
 * Keeps the emoji effect grid's scroll offset per effect group in the panel cache, so reopening
 * the panel restores it; the same rule as the follow list's.
 */
package unnamed

import tv.athena.live.beauty.ui.newui.effect.emoji.list.EmojiEffectListFragment
import tv.athena.live.beauty.ui.newui.effect.widget.ObservableScrollRecyclerView

internal class EmojiEffectScrollRule(
    private val owner: EmojiEffectListFragment,
) : ObservableScrollRecyclerView.ScrollRule() {

    override fun getTag(): String = "EmojiEffectListFragment"

    override fun isHorizontal(): Boolean = false

    override fun getPosition(): Int {
        val bid = owner.effectGroup?.bid ?: return 0
        return owner.effectComponent?.panelRepository?.getEmojiScrollHeight(bid) ?: 0
    }

    override fun onScrollOffset(offset: Int) {
        val bid = owner.effectGroup?.bid ?: return
        owner.effectComponent?.panelRepository?.setEmojiScrollHeight(offset, bid)
    }
}
