/*
 * Adapts the pager adapter's getTabName into a plain (Int) -> String function that maps a page
 * index to its name.
 */
package tv.athena.live.beauty.ui.newui.effect.emoji

import unnamed.EmojiEffectViewPageAdapter

internal class EmojiEffectViewPageNameFunction(private val pagerAdapter: EmojiEffectViewPageAdapter): (Int) -> String {
    override fun invoke(index: Int): String {
        return pagerAdapter.getTabName(index)
    }
}
