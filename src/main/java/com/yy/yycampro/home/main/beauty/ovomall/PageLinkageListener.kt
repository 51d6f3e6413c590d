/*
 * Keeps the beauty mall's tabs in step with its pager: each selected page selects its tab and loads
 * that tab's data on the fragment's lifecycle scope.
 */
package com.yy.yycampro.home.main.beauty.ovomall

import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import kotlinx.coroutines.launch

class PageLinkageListener(private val fragment: OvoBeautyMallFragment) : ViewPager2.OnPageChangeCallback() {

    /** Page last selected, -1 before the first selection. */
    var selectedPosition = -1

    override fun onPageSelected(position: Int) {
        fragment.lifecycleScope.launch { fragment.onPageSelectedTask(this@PageLinkageListener, position) }
    }

    companion object {
        fun notifySelected(listener: PageLinkageListener, position: Int) {
            listener.selectedPosition = position
        }
    }
}
