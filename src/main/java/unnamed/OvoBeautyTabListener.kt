/*
 * When a tab is selected, it logs and moves the fragment's ViewPager to the tab's position with
 * smooth scrolling; unselect and reselect do nothing.
 */
package unnamed

import com.google.android.material.tabs.TabLayout
import com.yy.yycampro.home.main.beauty.ovomall.OvoBeautyMallFragment
import tv.athena.klog.api.KLog

// 关联 Tab 与 ViewPager
class OvoBeautyTabListener(private val fragment: OvoBeautyMallFragment) : TabLayout.OnTabSelectedListener {

    override fun onTabSelected(tab: TabLayout.Tab) {
        val position = tab.position
        KLog.i("OvoBeautyMallFragment", "onTabSelected position=$position")
        // Throws if the fragment's binding is null.
        fragment.binding!!.viewPager.setCurrentItem(position, true)
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
    }

    override fun onTabReselected(tab: TabLayout.Tab) {
    }
}
