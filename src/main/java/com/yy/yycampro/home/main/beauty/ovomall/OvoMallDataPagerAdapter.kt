/*
 * Gives ViewPager2 one OvoMallDataPageFragment for each MallTab. It passes the position as
 * page_index and the enum name of the tab type as tab_type, which the page turns back into a type
 * with valueOf.
 */
package com.yy.yycampro.home.main.beauty.ovomall

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import unnamed.CommonHelpers
import unnamed.LogUtil
import unnamed.MallTab

class OvoMallDataPagerAdapter internal constructor(
	fragment: OvoBeautyMallFragment,
	private val items: ArrayList<MallTab>
) : FragmentStateAdapter(fragment) {
	companion object {
	}

	val fragments = mutableMapOf<Int, Fragment>()
	private val pageManager = fragment.childFragmentManager

	override fun getItemCount(): Int = items.size

	override fun createFragment(position: Int): Fragment {
		LogUtil.logWithIndex(position, "createFragment position=", "OvoMallDataPagerAdapter")
		val type: MallTabType = items[position].type
		val fragment = OvoMallDataPageFragment()
		fragment.arguments = CommonHelpers.createIntBundle(position, "page_index").apply {
			putString("tab_type", type.name)
		}
		// Keyed by position, so a page created again replaces the earlier entry and the map keeps
		// the latest instance.
		fragments[position] = fragment
		return fragment
	}

	/** Shows items on the page at position, if that page has been created. */
	fun updatePageData(position: Int, items: List<unnamed.OvoMallItem>) {
		val page = fragments[position]
			?: pageManager.findFragmentByTag("f${getItemId(position)}")?.also { fragments[position] = it }
		(page as? OvoMallDataPageFragment)?.adapter?.submitList(items)
	}
}
