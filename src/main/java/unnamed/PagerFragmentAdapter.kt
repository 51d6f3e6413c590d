/*
 * Adapts pages to a ViewPager2 through FragmentStateAdapter.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class PagerFragmentAdapter protected constructor() : FragmentStateAdapter((null as FragmentActivity?)!!) {
  override fun getItemCount(): Int = throw NullPointerException()
  override fun createFragment(position: Int): Fragment { throw NullPointerException() }
  /**
   * Item pairs a page id and display name with the fragment that shows that page.
   */
  data class Item(val id: Int, val name: String, val fragment: Fragment)
}
