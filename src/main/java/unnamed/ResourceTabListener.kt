/*
 * When a tab is handled by a, its d value picks an entry of types; the fragment and the view pager
 * switch to that type and page, and the choice is reported twice with the number of items held for
 * the new type. The c and b callbacks do nothing.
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
) : TabLayout.c {
    override fun c(tab: TabLayout.f) = Unit
    override fun b(tab: TabLayout.f) = Unit
    override fun a(tab: TabLayout.f) {
        val index = tab.d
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
                "materialType" to ResourceTypeUtils.toTypeString(fragment.currentType),
                "typeIndex" to "$index",
                "materialCount" to "$num"
            )
        )
    }
}
