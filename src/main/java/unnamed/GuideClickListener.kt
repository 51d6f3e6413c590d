/*
 * Click listener of the start-way guide. Tag 0 (close) hides the guide. Tag 1 confirms the
 * live-options tip and tag 2 the SRT tip: each marks its tip as seen, then the guide shows the next
 * tip, or hides when none is left.
 */
package unnamed

import android.view.View
import com.yy.yycampro.home.main.ui.guide.GuideStartwayView

class GuideClickListener(private val view: GuideStartwayView, private val tag: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (tag) {
            0 -> view.hide()
            else -> {
                GuidePrefs(view.context).setFlag(if (tag == 1) "key_guide_step1" else "key_guide_srt_tip")
                view.refreshTip()
            }
        }
    }
}
