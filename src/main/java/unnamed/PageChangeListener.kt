/*
 * On each page selection, asks the fragment's pager adapter for the group bid at that position and
 * saves it through the fragment's view model as the last chosen matting group. With no adapter,
 * only a warning is logged. With no view model, the save is skipped.
 */
package unnamed

import androidx.viewpager2.widget.ViewPager2
import tv.athena.live.beauty.ui.matting.view.MattingEffectViewPageDialogFragment

class PageChangeListener(val fragment: MattingEffectViewPageDialogFragment) :
    ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        LogUtil.logWithInt(position, "mOnPageChangeCallback position:", TAG)
        fragment.pagerAdapter?.run {
            val bid = getGroupBid(position)
            fragment.viewModel?.setMattingLastChooseGroupBid(bid)
            BeautyLog.logInfo(TAG, "mOnPageChangeCallback position:$position bid:$bid")

        } ?: BeautyLog.logWarn(TAG, "mOnPageChangeCallback position:$position mPagerAdapter null")
    }

    companion object {
        private const val TAG = "MattingEffectViewPageDialogFragment"
    }
}
