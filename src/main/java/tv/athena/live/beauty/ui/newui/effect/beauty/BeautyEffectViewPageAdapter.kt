/*
 * Feeds a ViewPager2 from a lazily built item list: createFragment returns a new fragment for the
 * item's id at that position, and the page count is the list's size. The pages are the
 * face adjustment, style makeup and filter panels.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import tv.athena.live.beauty.R
import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel
import tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust.FaceAdjustEffectFragment
import tv.athena.live.beauty.ui.newui.effect.beauty.filter.FilterEffectFragment
import tv.athena.live.beauty.ui.newui.effect.beauty.styleup.StyleUpEffectFragment
import unnamed.BeautyManager

class BeautyEffectViewPageAdapter(
    fragment: BeautyEffectViewPageFragment,
    val params: BeautyManager?,
    val beautyComponent: BeautyComponentViewModel?
) : FragmentStateAdapter(fragment) {

    data class Item(
        val id: Int,
        val title: String,
        val fragment: Fragment
    )

    class EmptyMarker

    val mItems by lazy {
        // Built once, on first access: face adjustment, style makeup (id 1) and filters (id 2).
        createItems()
    }

    private val context = fragment.requireContext()

    private fun createItems(): List<Item> = listOf(
        Item(0, context.getString(R.string.bui_beauty_tab_face), FaceAdjustEffectFragment(params, beautyComponent)),
        Item(1, context.getString(R.string.bui_beauty_tab_style), StyleUpEffectFragment(params, beautyComponent)),
        Item(2, context.getString(R.string.bui_beauty_tab_filter), FilterEffectFragment(params, beautyComponent))
    )

    fun getItems(): List<Item> = mItems

    override fun getItemCount(): Int {
        return mItems.size
    }

    override fun createFragment(position: Int): Fragment {
        return when (mItems[position].id) {
            0 -> FaceAdjustEffectFragment(params, beautyComponent)
            1 -> StyleUpEffectFragment(params, beautyComponent)
            else -> FilterEffectFragment(params, beautyComponent)
        }
    }
}
