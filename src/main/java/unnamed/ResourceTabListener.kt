/*
 * When a tab is selected, its position picks an entry of types; the fragment and the view pager
 * switch to that type and page, and the choice is reported twice with the number of items held for
 * the new type. Reselect and unselect do nothing.
 */
package unnamed

import com.google.android.material.tabs.TabLayout
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceType
import com.yy.yycampro.home.databinding.FragmentResourceLibraryBinding
import com.yy.yycampro.home.main.resourcelibrary.ResourceLibraryFragment

class ResourceTabListener(
    @JvmField val binding: FragmentResourceLibraryBinding,
    @JvmField val fragment: ResourceLibraryFragment,
    @JvmField val types: List<ResourceType>
) : TabLayout.OnTabSelectedListener {
    override fun onTabReselected(tab: TabLayout.Tab) = Unit
    override fun onTabUnselected(tab: TabLayout.Tab) = Unit
    override fun onTabSelected(tab: TabLayout.Tab) {
        val index = tab.position
        // An index outside types, negative or too large, falls back to ImageType, yet the pager is
        // still moved to that raw index.
        val type = types.getOrElse(index) { ResourceType.ImageType }
        fragment.currentType = type
        binding.viewPager.setCurrentItem(index, false)
        // The count is read after currentType is set, so it counts the newly chosen type.
        val num = ResourceListHolder.itemsOf(fragment.currentType).size

        StatisticsReporter2.reportEvent(
            "60142618",
            hashMapOf(
                "mtr_type" to index.toString(),
                "mrt_num" to num.toString()
            )
        )

        MetricsReportUtils.reportReturnCodeWithDefaults(
            6,
            "mtrl/category/select", 0L,
            null,
            hashMapOf(
                "materialType" to fragment.currentType.toTypeString(),
                "typeIndex" to "$index",
                "materialCount" to "$num"
            )
        )
    }
}
