/*
 * Keeps one sticker group's grid scroll offset in the sticker panel's dialog cache, keyed by the
 * group's bid, so reopening the panel restores where that group's grid was. Without a group bid
 * or a component nothing is stored and the grid starts at the top.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker.list

import tv.athena.live.beauty.ui.newui.effect.widget.ObservableScrollRecyclerView

internal class StickerEffectScrollRule(
    private val owner: StickerEffectListFragment,
) : ObservableScrollRecyclerView.ScrollRule() {

    override fun getTag(): String = "StickerEffectListFragment"

    override fun isHorizontal(): Boolean = false

    override fun getPosition(): Int {
        val bid = owner.effectGroup?.bid ?: return 0
        val cache = owner.stickerComponent?.panelDialogCache ?: return 0
        return cache.getOrCreateCache().values[bid] ?: 0
    }

    override fun onScrollOffset(offset: Int) {
        val bid = owner.effectGroup?.bid ?: return
        owner.stickerComponent?.panelDialogCache?.setStickScrollWidth(offset, bid)
    }
}
