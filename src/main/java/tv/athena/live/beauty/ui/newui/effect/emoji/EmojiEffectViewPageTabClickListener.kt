package tv.athena.live.beauty.ui.newui.effect.emoji

import tv.athena.live.beauty.component.common.utils.getLiveSte
import tv.athena.live.beauty.ui.newui.effect.widget.LiveTempTabLayout
import tv.athena.live.beauty.ui.statistics.convertModuleType
import tv.athena.live.beauty.utils.LogWrapper

internal class EmojiEffectViewPageTabClickListener(
    private val adapter: EmojiEffectViewPageAdapter,
    private val fragment: EmojiEffectViewPageDialogFragment
) : LiveTempTabLayout.TabClickListener {
    override fun onTabClicked(tabIdx: Int) {
        // A tab index past the last group, or null groups, selects a null bid.
        val bid = if (tabIdx <= (adapter.groups?.size ?: 0) - 1) {
            adapter.groups?.get(tabIdx)?.bid
        } else {
            null
        }
        // 切换不同的tab
        fragment.viewModel?.selectBid(bid)

        // Statistics are reported only when a report object exists. The bid selection above
        // happens regardless.
        fragment.componentViewModel?.statisticsReport?.let { statisticsReport ->
            val name = adapter.getPageName(tabIdx)
            LogWrapper.info("[statistics-report]", "emojiEffectModuleClick: $name")
            statisticsReport.reportProvider.reportEvent(
                "bty51003",
                "0001",
                mapOf(
                    "bty_sec_mde_type" to convertModuleType(name),
                    "live_ste" to getLiveSte(statisticsReport.context)
                )
            )
        }

        LogWrapper.debug("EmojiEffectViewPageDialogFragment", "[onClicked] tabIdx:$tabIdx, bid:$bid")
    }
}
