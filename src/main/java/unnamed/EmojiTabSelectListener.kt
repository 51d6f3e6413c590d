/*
 * On a tab click, stores the selected group's bid in the fragment's view model, reports a module
 * click event through the repository reporter, and logs the click. Reporting is skipped when the
 * effect component or its repository is missing.
 */
package unnamed

import tv.athena.live.beauty.ui.newui.effect.emoji.EmojiEffectViewPageDialogFragment
import tv.athena.live.beauty.ui.newui.effect.widget.LiveTempTabLayout

/**
 * 表情页tab切换监听
 */
class EmojiTabSelectListener(
    private val dataSource: EmojiEffectViewPageAdapter,
    private val fragment: EmojiEffectViewPageDialogFragment
) : LiveTempTabLayout.TabClickListener {
    override fun onTabClick(position: Int) {
        // A null group list counts as size 0, and positions past the end yield a null bid.
        // Example: with 3 groups, position 3 gives null.
        val emojiBid = if (position <= (dataSource.groups?.size ?: 0) - 1) {
            dataSource.groups?.get(position)?.bid
        } else {
            null
        }

        // The bid is stored even when it is null, which clears any earlier choice.
        fragment.viewModel?.setEmojiLastChooseGroupBid(emojiBid)

        // Only the report depends on the repository; bid storage and the info log happen in every
        // case.
        fragment.effectComponent?.repository?.also { dataRepo ->
            fun report(moudleName: String) {
                dataRepo.reporter.reportEvent(
                    "bty51003",
                    "0001",
                    mapOf(
                        "bty_sec_mde_type" to NameFormatter.format(moudleName),
                        "live_ste" to dataRepo.context.hasLiveRepository(),
                    )
                )
            }
            val tabName = dataSource.getTabName(position)
            BeautyLog.logDebug("[statistics-report]", "emojiEffectModuleClick: $tabName")
            report(tabName)
        }

        BeautyLog.logInfo("EmojiEffectViewPageDialogFragment", "[onClicked] tabIdx:$position, bid:$emojiBid")
    }

}
