/*
 * Handles a tap on a sticker panel tab. It looks up the tapped group, saves its bid in the panel's
 * dialog cache as the last chosen group, and reports a module-click event named after the tab's
 * group.
 */
package unnamed

import tv.athena.live.beauty.ui.newui.effect.sticker.StickerEffectViewPageDialogFragment
import tv.athena.live.beauty.ui.newui.effect.widget.LiveTempTabLayout

class StickerTabSelectListener(
    private val panel: StickerEffectViewPageDialogFragment
) : LiveTempTabLayout.TabClickListener {
    override fun onTabClick(position: Int) {
        val module = panel.stickerComponent
        val groupList = panel.getPagerAdapter().groups?.toMutableList()
        // If the adapter has no groups or the position is out of range, it returns early, so
        // nothing is cached and nothing is reported.
        val group = groupList?.getOrNull(position) ?: return
        // The cache is updated only when the sticker component and its cache are both present.
        // Reporting below depends only on the stickerHelper.
        val dialogCache = module?.panelDialogCache
        if (dialogCache != null) {
            val bid = group.bid
            BeautyLog.logInfo("StickerPanelDialogCache", "[setStickLastChooseGroupBid] bid:$bid")
            dialogCache.getOrCreateCache().stickLastChooseGroupBid = bid
        }

        // 上报点击效果
        module?.stickerHelper?.let { stickerHelper ->
            // The tab shows the group's name, which is the reported module.
            val subModuleType = group.name
            BeautyLog.logDebug(
                "StickerStatisticsReport",
                "reportStickerModuleClick: $subModuleType"
            )
            stickerHelper.statisticsProvider.reportEvent(
                "bty51005",
                "0001",
                mapOf(
                    "bty_sec_mde_type" to NameFormatter.format(subModuleType)
                )
            )
        }
    }
}
