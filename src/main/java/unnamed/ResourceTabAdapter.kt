/*
 * Supplies ViewPager2 pages for a resource library screen, one page per ResourceType in the given
 * list, in list order. FragmentStateAdapter asks getItemCount for the page count and
 * createFragment for each page.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceType
import com.yy.yycampro.home.main.resourcelibrary.ResourceLibraryFragment
import com.yy.yycampro.home.main.resourcelibrary.ResourceLibraryTextFragment
import com.yy.yycampro.home.main.resourcelibrary.ResourceLibraryWidgetFragment
import com.yy.yycampro.home.main.resourcelibrary.audio.AudioResEditFragment

class ResourceTabAdapter(fragment: ResourceLibraryFragment, private val types: List<ResourceType>)
    : FragmentStateAdapter(fragment) {
    override fun getItemCount(): Int {
        return types.size
    }

    override fun createFragment(position: Int): Fragment {
        // The when has no else branch, so it must cover every ResourceType; a position outside the
        // list throws IndexOutOfBoundsException. Each call builds a new fragment instance.
        return when (types[position]) {
            ResourceType.ImageType -> ImageResourceFragment()
            ResourceType.VideoType -> VideoResourceFragment()
            ResourceType.TextType -> ResourceLibraryTextFragment()
            ResourceType.WidgetType -> ResourceLibraryWidgetFragment()
            ResourceType.AudioType -> AudioResEditFragment()
        }
    }
}
