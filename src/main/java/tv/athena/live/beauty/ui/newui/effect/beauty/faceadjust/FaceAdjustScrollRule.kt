package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import tv.athena.live.beauty.ui.bridge.commonSingleService
import tv.athena.live.beauty.ui.newui.effect.widget.ObservableScrollRecyclerView
import tv.athena.live.beauty.ui.newui.utils.isVerticalScreen
import tv.athena.live.beauty.utils.LogWrapper

class FaceAdjustScrollRule(val fragment: FaceAdjustEffectFragment) : ObservableScrollRecyclerView.ScrollRule() {
    override val logTag: String
        get() = "FaceAdjustEffectFragment"

    /**
     * Scrolling is allowed in landscape, and in portrait only when commonSingleService is enabled.
     */
    override fun isScrollAllowed(): Boolean {
        return !isVerticalScreen() ||
                commonSingleService.isEnabled()
    }

    /**
     * Reads 0 without a panel cache, and writes are dropped in that case.
     */
    override var scrollPosition: Int
        get() = fragment.viewModel?.panelDialogCache?.let { it.getData().beauty.scroll } ?: 0
        set(value) {
            fragment.viewModel?.panelDialogCache?.let {
                LogWrapper.i("BeautyPanelDialogCache", "[setBeautyScroll] scroll:$value")
                it.getData().beauty.scroll = value
            }
        }

    /**
     * This is the inverse of that service check: enabling the service disables scrolling here.
     */
    override fun isScrollEnabled(): Boolean {
        return !commonSingleService.isEnabled()
    }
}
