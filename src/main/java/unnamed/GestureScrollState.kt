/*
 * The scroll rule of the gesture list: a horizontal list whose position to restore is the index of
 * the selected gesture. The gesture panel keeps only its own vertical offset
 * (GestureScrollRestorer), so the list's offsets are not stored.
 */
package unnamed

import tv.athena.live.beauty.ui.newui.effect.gesture.list.GestureEffectListFragment
import tv.athena.live.beauty.ui.newui.effect.widget.ObservableScrollRecyclerView

internal class GestureScrollState(
    private val owner: GestureEffectListFragment,
) : ObservableScrollRecyclerView.ScrollRule() {

    override fun getTag(): String = "GestureEffectListFragment"

    override fun isHorizontal(): Boolean = true

    override fun getPosition(): Int = owner.selectedIndex

    override fun onScrollOffset(offset: Int) {
    }
}
