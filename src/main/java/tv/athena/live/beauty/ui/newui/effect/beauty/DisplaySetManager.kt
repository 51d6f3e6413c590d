package tv.athena.live.beauty.ui.newui.effect.beauty

import tv.athena.live.beauty.R
import tv.athena.live.beauty.ui.newui.effect.widget.ArrowDirection
import unnamed.ArrowBubblePopup

/**
 * Posted once the beauty page is laid out: shows the bubble tip on the beauty switch button.
 * Dismissing the tip records that it has been seen, so it is not offered again.
 */
internal class DisplaySetManager(private val fragment: BeautyEffectViewPageFragment) : Runnable {
    override fun run() {
        val anchor = fragment.findCachedView(2131362325) ?: return
        if (!fragment.isAdded) return
        val tip = ArrowBubblePopup(anchor.context, recordSwitchBubbleTipsFinish(fragment))
        tip.setBubbleText(fragment.getString(R.string.bui_beauty_switch_tip))
        tip.showAt(anchor, 0, ArrowDirection.TOP, 0L)
    }
}
