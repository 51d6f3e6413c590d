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
        return PanelDialogCache(owner.effectComponent?.panelDialogCache?.cache).getEmojiScrollHeight(bid)
    }

    override fun onScrollOffset(offset: Int) {
        val bid = owner.effectGroup?.bid ?: return
        val repository = owner.effectComponent?.panelDialogCache ?: return
        PanelDialogCache(repository.cache).setEmojiScrollHeight(offset, bid)
    }
}
