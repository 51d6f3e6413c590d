/*
 * Page-change listener for the emoji pager that only logs each newly selected page position.
 */
package tv.athena.live.beauty.ui.newui.effect.emoji

import androidx.viewpager2.widget.ViewPager2

import tv.athena.live.beauty.utils.LogWrapper

class EmojiPageChangeCallback : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        LogWrapper.d("EmojiEffectViewPageDialogFragment", "mOnPageChangeCallback position:$position")
    }
}
