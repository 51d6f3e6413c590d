/*
 * Handles a tab tap by selecting the matching group's bid in the view model, sending a
 * module-click statistics event when a report is available, and logging the tap.
 */
package tv.athena.live.beauty.ui.newui.effect.emoji

import unnamed.hasLiveRepository
import tv.athena.live.beauty.ui.newui.effect.widget.LiveTempTabLayout
import unnamed.NameFormatter
import tv.athena.live.beauty.utils.LogWrapper

internal class EmojiEffectViewPageTabClickListener(
    private val adapter: EmojiEffectViewPageAdapter,
    private val fragment: EmojiEffectViewPageDialogFragment
) : LiveTempTabLayout.TabClickListener {
    override fun onTabClicked(tabIdx: Int) {
        // An index past the end, or a null groups list (its size counts as 0), yields a null bid;
        // for example, tabIdx 3 with 3 groups gives null, which is still passed to selectBid.
        val bid = if (tabIdx <= (adapter.groups?.size ?: 0) - 1) {
            adapter.groups?.get(tabIdx)?.bid
        } else {
            null
        }
        // 切换不同的tab
        fragment.viewModel?.selectBid(bid)

        // Skipped entirely when there is no component view model or statistics report.
        fragment.componentViewModel?.statisticsReport?.let { statisticsReport ->
            val name = adapter.getPageName(tabIdx)
            LogWrapper.info("[statistics-report]", "emojiEffectModuleClick: $name")
            statisticsReport.reportProvider.reportEvent(
                "bty51003",
                "0001",
                mapOf(
                    "bty_sec_mde_type" to NameFormatter.format(name),
                    "live_ste" to statisticsReport.context.hasLiveRepository()
                )
            )
        }

        LogWrapper.debug("EmojiEffectViewPageDialogFragment", "[onClicked] tabIdx:$tabIdx, bid:$bid")
    }
}
