/*
 * Handles tab clicks in the matting effect dialog. It looks up the group bid for the clicked index
 * and logs it. If a view model exists, it marks in the dialog cache that a tab was clicked, then
 * selects that bid. A null view model skips both the flag and the selection.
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
        val viewModel = view.viewModel
        if (viewModel != null) {
            val dialogCache = viewModel.dialogCache
            BeautyLog.logInfo("MattingPanelDialogCache", "[setHasTabItemClick] hasClick:true")
            dialogCache.cacheData().hasTabItemClick = true
        }
        view.viewModel?.selectTab(bid)
    }
}
