/*
 * Fills one onboarding page with a title, a description and an image chosen by the index that the
 * parent pager passes in its arguments.
 */
package com.yy.yycampro.home.main.ui.guide

import android.os.Bundle
import android.view.View
import com.yy.yycampro.home.R
import com.yy.yycampro.home.databinding.GuideFragmentNewUserPageBinding
import com.yy.yycampro.home.main.framework.BaseHomeFragment

/**
 * 新用户引导页子页 Fragment，使用 GuideFragmentNewUserPageBinding。
 *
 * <p>根据参数中的页面位置显示对应的标题、描述和图片。</p>
 */
class GuideNewUserPageFragment : BaseHomeFragment<GuideFragmentNewUserPageBinding>(R.layout.guide_fragment_new_user_page) {
    companion object {
        /**
         * This argument key is shared with GuideNewUserFragment, which writes the page index under
         * it.
         */
        const val KEY_POS = "position"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // The background is set before the argument check, so a page with no arguments still gets
        // it.
        binding?.root?.setBackgroundResource(R.drawable.new_user_page_background)
        
        // It returns only when there is no arguments bundle; if the bundle lacks the key, getInt
        // gives 0 and the first page is shown.
        val page = arguments?.getInt(KEY_POS) ?: return
        // An index outside 0 to 3 keeps the layout's default text and image.
        when (page) {
            0 -> {
                binding?.textView4?.text = getString(R.string.guide_new_user_page_title_1)
                binding?.textView5?.text = getString(R.string.guide_new_user_page_desc_1)
                binding?.imageView?.setImageResource(R.drawable.new_user_guide_1)
            }
            1 -> {
                binding?.textView4?.text = getString(R.string.guide_new_user_page_title_2)
                binding?.textView5?.text = getString(R.string.guide_new_user_page_desc_2)
                binding?.imageView?.setImageResource(R.drawable.new_user_guide_2)
            }
            2 -> {
                binding?.textView4?.text = getString(R.string.guide_new_user_page_title_3)
                binding?.textView5?.text = getString(R.string.guide_new_user_page_desc_3)
                binding?.imageView?.setImageResource(R.drawable.new_user_guide_3)
            }
            3 -> {
                binding?.textView4?.text = getString(R.string.guide_new_user_page_title_4)
                binding?.textView5?.text = getString(R.string.guide_new_user_page_desc_4)
                binding?.imageView?.setImageResource(R.drawable.new_user_guide_4)
            }
        }
    }
}
