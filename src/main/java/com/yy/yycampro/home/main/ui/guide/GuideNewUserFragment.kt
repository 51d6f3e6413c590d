/*
 * Runs a four-page new-user onboarding screen inside a ViewPager2, with a row of dot indicators
 * and a single button below it. Each page is a GuideNewUserPageFragment that gets its index as an
 * argument. When the selected page changes, one callback updates the dots, reports the move to
 * metrics and switches the button label. The button moves to the next page, and on the last page
 * it calls onComplete, which the host must assign. A "show" metric is sent once each time the view
 * is created.
 */
package com.yy.yycampro.home.main.ui.guide

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import unnamed.MetricsReportUtils
import com.yy.yycampro.home.R
import com.yy.yycampro.home.databinding.GuideFragmentNewUserBinding
import com.yy.yycampro.home.main.framework.BaseHomeFragment

class GuideNewUserFragment : BaseHomeFragment<GuideFragmentNewUserBinding>(R.layout.guide_fragment_new_user) {
    /**
     * Stays null if the fragment has no context when onCreate runs.
     */
    private var viewModel: GuideViewModel? = null
    
    // 统计： 页面显示时间
    private var showTime: Long = 0L
    
    // 统计： 当前页面索引，用于统计页面切换
    private var currentPage: Int = 0
    
    // 总页面数
    private val pageCount = 4
    
    // 引导完成回调
    var onComplete: () -> Unit = {}
    
    /**
     * Creates the view model from the host context; if context is null it is left unset.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context?.let {
            viewModel = GuideViewModel(it)
        }
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.let { binding ->
            // 设置 ViewPager2
            val viewPager = binding.pager
            
            // 设置指示器
            val indicatorCount = pageCount
            // Builds one dot per page and selects only the first, because the pager starts at
            // index 0; existing dots are removed first so re-creating the view does not double
            // them.
            indicatorCount.let { pageCount ->
                binding.pageIndicatorLayout.removeAllViews()
                for (i in 0 until pageCount) {
                    val imageView = ImageView(binding.pageIndicatorLayout.context)
                    imageView.setImageResource(R.drawable.guide_dot_checked_selector)
                    imageView.isSelected = i == 0
                    
                    // 添加适当的间距
                    val params = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    // The margin is set on both sides, so the gap between two neighbouring dots is
                    // twice the dp_4 size.
                    val margin = imageView.resources.getDimensionPixelSize(R.dimen.dp_4)
                    params.leftMargin = margin
                    params.rightMargin = margin
                    imageView.layoutParams = params
                    
                    binding.pageIndicatorLayout.addView(imageView)
                }
            }
            
            // 设置适配器
            viewPager.adapter = object : FragmentStateAdapter(this) {
                override fun getItemCount(): Int = pageCount
                
                // Each page is a new fragment whose only input is its position under KEY_POS; the
                // page fragment uses it to pick its content.
                override fun createFragment(position: Int): Fragment {
                    val fragment = GuideNewUserPageFragment()
                    fragment.arguments = Bundle().apply {
                        putInt(GuideNewUserPageFragment.KEY_POS, position)
                    }
                    return fragment
                }
            }
            
            // 设置页面切换监听
            viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                // A dot is selected only when its index equals position, so this relies on there
                // being exactly one dot per page.
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    
                    // 更新指示器
                    val totalPages = indicatorCount
                    binding?.pageIndicatorLayout?.let { indicatorLayout ->
                        val indicatorSize = indicatorLayout.childCount
                        for (i in 0 until indicatorSize) {
                            val indicator = indicatorLayout.getChildAt(i)
                            indicator.isSelected = i == position
                        }
                    }
                    
                    // 统计页面切换
                    if (position != currentPage) {
                        MetricsReportUtils.reportAppsBuriedPoint(
                            6,
                            "apps/guide/onboarding/next",
                            0L,
                            null,
                            hashMapOf(
                                "guideType" to "onboarding",
                                "fromPageIndex" to currentPage.toString(),
                                "toPageIndex" to position.toString(),
                                "isLastPage" to (position == totalPages - 1).toString()
                            )
                        )
                        // This is updated after the report so that fromPageIndex holds the
                        // previous page.
                        currentPage = position
                    }
                    
                    // 更新按钮文本
                    if (position == totalPages - 1) {
                        // 最后一页，显示立即体验按钮
                        binding.button.text = getString(R.string.guide_immediate_experience)
                    } else {
                        // 非最后一页，显示下一步按钮
                        binding.button.text = getString(R.string.guide_next)
                    }
                }
            })
            
            // 统计页面显示
            showTime = System.currentTimeMillis()
            // The show event is always sent for page "0" with pageCount "4", whatever page the
            // pager restores to.
            MetricsReportUtils.reportAppsBuriedPoint(
                6,
                "apps/guide/onboarding/show",
                0L,
                null,
                hashMapOf(
                    "guideType" to "onboarding",
                    "pageIndex" to "0",
                    "pageCount" to pageCount.toString()
                )
            )
            
            // 设置按钮点击事件
            binding.button.setOnClickListener {
                // On pages 0 to 2 the button smooth-scrolls to the next page; on page 3 it calls
                // onComplete, which does nothing unless the host has set it.
                if (binding.pager.currentItem < pageCount - 1) {
                    // 点击下一步 -> 切换到下一页
                    val nextPage = binding.pager.currentItem + 1
                    binding.pager.setCurrentItem(nextPage, true)
                } else {
                    // 点击立即体验 -> 完成引导
                    onComplete()
                }
            }
        }
    }
}
