/*
 * Keeps the start-mode tabs in step with the pager: the tab of the shown page is selected, the
 * others not.
 */
package unnamed

import androidx.viewpager2.widget.ViewPager2
import com.yy.yycampro.home.main.ui.startway.StartModeChooseFragment
import com.yy.yycampro.home.main.ui.startway.StartModeView

class StartModeTabListener(
    private val fragment: StartModeChooseFragment,
    private val tabViews: List<StartModeView>
) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        tabViews.forEachIndexed { i, view -> view.setViewSelect(i == position) }
    }
}
