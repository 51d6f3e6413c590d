/*
 * Supplies the four pages of a start-mode pager and creates a fresh fragment for each position.
 * The pages are a PC live page chosen by the current start live type, an NDI page, the HDMI page
 * and an RTMP page.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.yy.yycampro.baselib.api.home.IStartWayService
import com.yy.yycampro.home.main.ui.startway.hdmi.StartModeHDMIFragment
import com.yy.yycampro.home.main.ui.startway.ndi.StartModeNdiFragment
import com.yy.yycampro.home.main.ui.startway.pc.PcLiveHomeFragment
import com.yy.yycampro.home.main.ui.startway.pc.PcLiveRecordFragment
import com.yy.yycampro.home.main.ui.startway.rtmp.newui.NewRtmpLiveFragment

class StartWayPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    /**
     * This count must match the branches below, because any position above 3 throws.
     */
    override fun getItemCount(): Int = 4

    override fun createFragment(position: Int): Fragment = when (position) {
        0 -> {
            // A start live type of 1 selects the record page. Any other value, a missing service
            // or a null value falls back to the home page.
            AxisCenter.getService(IStartWayService::class.java)?.currentStartLiveType?.value?.let { startLiveType ->
                if (startLiveType == 1) PcLiveRecordFragment() else PcLiveHomeFragment()
            } ?: PcLiveHomeFragment()
        }

        1 -> StartModeNdiFragment()
        2 -> {
            StartModeHDMIFragment()
        }
        
        3 -> {
            NewRtmpLiveFragment()
        }

        else -> throw IllegalArgumentException("Invalid position: $position")
    }
}
