/*
 * Scroll rule for the filter list that saves the scroll offset in the beauty component's cache
 * holder and returns it later, so the list can restore its place. The orientation follows the
 * common service's portrait flag.
 * The filter offset is kept in the record's info section (the only unused one-int section that
 * already had an index field in the record; the summary section stays unused).
 */
package unnamed

import tv.athena.live.beauty.ui.bridge.getCommonSingleService
import tv.athena.live.beauty.ui.newui.effect.beauty.filter.FilterEffectFragment
import tv.athena.live.beauty.ui.newui.effect.widget.ObservableScrollRecyclerView

class FilterScrollAdapter(private val fragment: FilterEffectFragment) : ObservableScrollRecyclerView.ScrollRule() {
    override fun getTag(): String = "FilterEffectFragment"
    /**
     * Horizontal in landscape, vertical in portrait.
     */
    override fun isHorizontal(): Boolean = !getCommonSingleService().isPortrait()
    override fun getPosition(): Int {
        // Returns 0 when the component or its cache holder is null; writing the read value
        // back leaves the state unchanged.
        var scroll = 0
        fragment.beautyComponent?.effectCacheHolder?.let {
            scroll = it.getState().info.index
            BeautyLog.logDebug(
                "BeautyPanelDialogCache",
                "[setFilterScroll] scroll$scroll"
            )
            it.getState().info.index = scroll
        }
        return scroll
    }

    override fun onScrollOffset(offset: Int) {
        fragment.beautyComponent?.effectCacheHolder?.let {
            BeautyLog.logDebug(
                "BeautyPanelDialogCache",
                "[setFilterScroll] scroll$offset"
            )
            it.getState().info.index = offset
        }
    }
}
