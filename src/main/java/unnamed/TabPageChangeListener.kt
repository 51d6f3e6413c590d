/*
 * Keeps a TabLayout and the fragment's currentType in step with the ViewPager2 page. When a page
 * is selected, the matching tab is selected if it is not already. currentType is then set from
 * types at that position.
 */
package unnamed

import androidx.viewpager2.widget.ViewPager2
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceType
import com.yy.yycampro.home.databinding.FragmentResourceLibraryBinding
import com.yy.yycampro.home.main.resourcelibrary.ResourceLibraryFragment

/**
 * Tab selection sync listener for ViewPager2
 */
class TabPageChangeListener(
    @JvmField val binding: FragmentResourceLibraryBinding,
    @JvmField val fragment: ResourceLibraryFragment,
    @JvmField val types: List<ResourceType>
) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        // Skips selecting when the tab already matches, so a change that came from the tab is not
        // applied twice.
        if (binding.tabLayout.selectedTabPosition != position) {
            val tab = binding.tabLayout.getTabAt(position)
            if (tab != null) {
                val parent = tab.parent
                // A tab with no parent throws IllegalArgumentException, and the currentType update
                // below is skipped.
                if (parent == null) {
                    throw IllegalArgumentException("Tab not attached to a TabLayout")
                }
                parent.selectTab(tab, true)
            }
        }
        val available = ResourceListHolder.resourceList
        // Positions outside types fall back to ImageType. Example: three types and position 5 give
        // ImageType.
        val type = if (position in 0 until types.size) {
            types[position]
        } else {
            ResourceType.ImageType
        }
        fragment.currentType = type
    }
}
