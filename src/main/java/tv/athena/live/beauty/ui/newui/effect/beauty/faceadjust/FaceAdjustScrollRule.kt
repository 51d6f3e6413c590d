package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import tv.athena.live.beauty.ui.bridge.commonSingleService
import tv.athena.live.beauty.ui.newui.effect.widget.ObservableScrollRecyclerView
import tv.athena.live.beauty.utils.LogWrapper

class FaceAdjustScrollRule(val fragment: FaceAdjustEffectFragment) : ObservableScrollRecyclerView.ScrollRule() {
    override fun getTag(): String = "FaceAdjustEffectFragment"

    /**
     * The landscape theme lays the list out as a grid that scrolls vertically; otherwise it is a
     * horizontal row.
     */
    override fun isHorizontal(): Boolean = !commonSingleService().isCurrentLandscapeThemeStyle()

    /**
     * Reads 0 without a panel cache, and writes are dropped in that case.
     */
    override fun getPosition(): Int = fragment.component?.effectCacheHolder?.getState()?.settings?.index ?: 0

    override fun onScrollOffset(offset: Int) {
        fragment.component?.effectCacheHolder?.let {
            LogWrapper.i("BeautyPanelDialogCache", "[setBeautyScroll] scroll:$offset")
            it.getState().settings.index = offset
        }
    }
}
