/*
 * Supplies two ViewPager2 pages. Position 0 creates a PcLiveWifiFragment, any other position
 * creates a PcLiveUSBFragment, and each call returns a new instance.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.yy.yycampro.home.main.ui.startway.pc.PcLiveUSBFragment
import com.yy.yycampro.home.main.ui.startway.pc.PcLiveWifiFragment

class PcLiveAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    override fun getItemCount(): Int = 2

    override fun createFragment(position: Int): Fragment {
        return if (position == 0) {
            PcLiveWifiFragment()
        } else {
            PcLiveUSBFragment()
        }
    }

}
