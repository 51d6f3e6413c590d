/*
 * When callback a fires, it logs and moves the fragment's ViewPager to the tab's d value with
 * smooth scrolling; b and c do nothing.
 */
package unnamed

import com.google.android.material.tabs.TabLayout
import com.yy.yycampro.home.main.beauty.ovomall.OvoBeautyMallFragment
import tv.athena.klog.api.KLog

// 关联 Tab 与 ViewPager
class OvoBeautyTabListener(private val fragment: OvoBeautyMallFragment) : TabLayout.c {

    override fun a(tab: TabLayout.f) {
        val position = tab.d
        KLog.i(fragment.TAG, "onTabSelected position=$position")
        // Throws if the fragment's binding is null.
        fragment.binding!!.viewPager.setCurrentItem(position, true)
    }

    override fun b(tab: TabLayout.f) {
    }

    override fun c(tab: TabLayout.f) {
    }
}
