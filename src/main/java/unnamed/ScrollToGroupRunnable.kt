/*
 * Shows one emoji group of the emoji panel: its page in the pager and its tab; kind 1 marks the
 * fallback to the default group when the remembered one is gone.
 */
package unnamed

import androidx.viewpager2.widget.ViewPager2
import tv.athena.live.beauty.R
import tv.athena.live.beauty.ui.newui.effect.emoji.EmojiEffectViewPageDialogFragment
import tv.athena.live.beauty.ui.newui.effect.widget.LiveTempTabLayout

class ScrollToGroupRunnable(
    private val fragment: EmojiEffectViewPageDialogFragment,
    private val index: Int,
    private val kind: Int
) : Runnable {
    override fun run() {
        val view = fragment.view ?: return
        view.findViewById<ViewPager2>(R.id.viewPage)?.setCurrentItem(index, false)
        view.findViewById<LiveTempTabLayout>(R.id.tabLayout)?.setCurrentItem(index)
    }
}
