/*
 * Feeds a ViewPager2 from a lazily built item list: createFragment returns the fragment already
 * stored in the item at that position, and the page count is the list's size.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel
import unnamed.BeautyManager2
import unnamed.ConnectionMode

class BeautyEffectViewPageAdapter(
    fragment: BeautyEffectViewPageFragment,
    val params: BeautyManager2?,
    val beautyComponent: BeautyComponentViewModel?
) : FragmentStateAdapter(fragment) {

    data class Item(
        val id: Int,
        val name: String,
        val fragment: Fragment
    )

    class EmptyMarker

    val mItems by lazy {
        // Built once, on first access. When params is null or holds no context, the list uses the
        // simple UI with the Other connection mode.
        createItems(params?.get<BeautyComponentContext>() ?: BeautyComponentContext(BeautyUiContext.SIMPLE, ConnectionMode.Other.INSTANCE))
    }

    override fun getItemCount(): Int {
        return mItems.size
    }

    override fun createFragment(position: Int): Fragment {
        return mItems[position].fragment
    }
}
