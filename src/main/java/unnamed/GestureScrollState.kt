/*
 * Keeps the gesture effect list's horizontal scroll offset in the gesture component's panel
 * cache, so reopening the panel restores it.
 */
package unnamed

import tv.athena.live.beauty.ui.newui.effect.gesture.list.GestureEffectListFragment
import tv.athena.live.beauty.ui.newui.effect.widget.ObservableScrollRecyclerView

class GestureScrollState(
    private val owner: GestureEffectListFragment,
) : ObservableScrollRecyclerView.ScrollRule() {

    override fun getTag(): String = "GestureEffectListFragment"

    override fun isHorizontal(): Boolean = true

    override fun getPosition(): Int = owner.component?.getGesturePanelDialogCache()?.scrollOffset ?: 0

    override fun onScrollOffset(offset: Int) {
        owner.component?.getGesturePanelDialogCache()?.scrollOffset = offset
    }
}
