/*
 * Handles tab clicks in the matting effect dialog. It looks up the group bid for the clicked index
 * and logs it. If a view model exists, it marks in the panel cache that a tab was clicked, then
 * stores that bid as the last chosen group. A null view model skips both.
 */
package unnamed

import tv.athena.live.beauty.ui.matting.view.MattingEffectViewPageDialogFragment
import tv.athena.live.beauty.ui.newui.effect.widget.LiveTempTabLayout

class MattingTabClickListener(
    private val bidProvider: MattingEffectPagerAdapter,
    private val view: MattingEffectViewPageDialogFragment
) : LiveTempTabLayout.TabClickListener {
    override fun onTabClick(tabIdx: Int) {
        val bid = bidProvider.getGroupBid(tabIdx)
        BeautyLog.logInfo(
            "MattingEffectViewPageDialogFragment",
            "[onClicked] tabIdx:$tabIdx, bid:$bid mViewModel:${view.viewModel}"
        )
        val viewModel = view.viewModel ?: return
        // The panel cache payload's flag is the "has tab item click" mark; its name is the last
        // chosen tab bid.
        BeautyLog.logInfo("MattingPanelDialogCache", "[setHasTabItemClick] hasClick:true")
        viewModel.panelCache.cache.enabled = true
        viewModel.setMattingLastChooseGroupBid(bid)
    }
}
