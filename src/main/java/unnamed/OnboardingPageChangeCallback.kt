/*
 * Reacts to an onboarding page change in three steps: it highlights the matching indicator child,
 * reports a transition once per actual change, and switches the button label on the last page. It
 * reads pageCount and currentPage from the fragment and writes the new page back, so the next
 * report's fromPageIndex comes from here.
 */
package unnamed

import androidx.viewpager2.widget.ViewPager2
import com.yy.yycampro.home.databinding.GuideFragmentNewUserBinding
import com.yy.yycampro.home.R

class OnboardingPageChangeCallback(
    private val fragment: OnboardingGuideFragment,
    private val binding: GuideFragmentNewUserBinding
) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        val pageCount = fragment.pageCount

        // Update indicator
        fragment.binding?.let { currentBinding ->
            val container = currentBinding.linearLayout
            // Indicator children are matched to pages by index, using fragment.binding, which is
            // skipped when null. The button below uses the binding passed in. When the position is
            // outside the child count, no child is selected.
            for (i in 0 until container.childCount) {
                container.getChildAt(i).isSelected = i == position
            }
        }

        // 上报页面切换事件
        if (position != fragment.currentPage) {
            // Reselecting the page that currentPage already holds sends no report.
            ReportUtils.reportReturnCodeWithDefaults(
                6,
                "apps/guide/onboarding/next",
                0L,
                null,
                hashMapOf(
                    "guideType" to "onboarding",
                    "fromPageIndex" to fragment.currentPage.toString(),
                    "toPageIndex" to position.toString(),
                    "isLastPage" to (position == pageCount - 1).toString()
                )
            )
            // Updated only after the report, so fromPageIndex carries the previous page.
            fragment.currentPage = position
        }

        // Update button text
        if (position == pageCount - 1) {
            // With pageCount 3, only position 2 shows the get-started label.
            binding.button.text = fragment.getString(R.string.guide_get_started)
        } else {
            binding.button.text = fragment.getString(R.string.guide_next)
        }
    }
}
