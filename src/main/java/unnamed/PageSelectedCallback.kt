/*
 * A ViewPager2 page-change callback whose page-selected handler does nothing.
 */
package unnamed

import androidx.viewpager2.widget.ViewPager2

class PageSelectedCallback : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
    }
}
