/*
 * Shows one group of the matting panel: its page in the pager and its tab; kind 1 marks the
 * fallback used when the remembered group is gone.
 */
package unnamed

import androidx.viewpager2.widget.ViewPager2
import tv.athena.live.beauty.R
import tv.athena.live.beauty.ui.matting.view.MattingEffectViewPageDialogFragment
import tv.athena.live.beauty.ui.newui.effect.widget.LiveTempTabLayout

class TabSelectRunnable(
    private val fragment: MattingEffectViewPageDialogFragment,
    private val index: Int,
    private val kind: Int
) : Runnable {
    override fun run() {
        val view = fragment.view ?: return
        view.findViewById<ViewPager2>(R.id.view_pager)?.setCurrentItem(index, false)
        view.findViewById<LiveTempTabLayout>(R.id.tab_type)?.setCurrentItem(index)
    }
}
