/*
 * Shows a one-time bubble tip pointing at the "beauty" tab of the beauty panel's bottom bar. The
 * panel fragment calls showBodyEffectTip from a coroutine with its bottom items and the
 * RecyclerView's layout manager. The tip is shown only after every gate passes, and the result is
 * recorded in two places: tipShown for this instance, and a shared-preferences flag that lasts
 * across sessions.
 */
package tv.athena.live.beauty.ui.newui.effect.bottom

import tv.athena.live.beauty.R
import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.delay
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.ui.bridge.commonSingleService
import tv.athena.live.beauty.ui.newui.effect.widget.ArrowDirection
import unnamed.ArrowBubblePopup
import unnamed.BeautyManager
import unnamed.DialogUtils
import unnamed.EffectBottomItem
import unnamed.ResourceUtils
import unnamed.SharedPrefsUtils

class BottomBeautyTipUtil(private val effectContext: BeautyManager?) {
    private var isTipDismissed = false
    private var tipShown = false
    private var isReloadPending = false

    private val isDefaultBeautyMode: Boolean = effectContext?.config?.beautyMode == BeautyMode.Default

    /**
     * True only when the channel config's hiddenAllBubbleTip is exactly 1; if any link of the null
     * chain is missing, the result is false and tips stay allowed.
     */
    private fun isAllBubbleTipHidden(): Boolean {
        return effectContext?.store?.getBeautyPanelState()?.channelConfig?.hiddenAllBubbleTip == 1
    }

    suspend fun showBodyEffectTip(context: Context, items: List<EffectBottomItem>, layoutManager: androidx.recyclerview.widget.RecyclerView.LayoutManager?) {
        if (isAllBubbleTipHidden()){
            return
        }
        if (tipShown) {
            return
        }
        // The green matting tip check runs only in portrait, where the "hasDismissGreenMattingTip"
        // preference must already be set; landscape skips it.
        if (!commonSingleService().isLandscape()) {
            val hasDismissGreenMattingTip =
                SharedPrefsUtils.getDefaultPreferences().getBoolean("hasDismissGreenMattingTip", false)
            if (!hasDismissGreenMattingTip) {  //需要继续判断绿幕引导是否关闭
                return
            }
        }
        if (SharedPrefsUtils.getDefaultPreferences().getBoolean("show_body_effect_tip", false)) {
            return
        }

        // Suspends so the RecyclerView can lay out its children first, because findViewByPosition
        // returns null for positions that are not yet laid out.
        delay(200)
        val index = items.indexOfFirst { it.sbField == "beauty" }
        if (index == -1) {
            return
        }
        // The anchor may be null when the layout manager is null or the item is not laid out; it
        // is passed to showAnchored unchanged.
        val view =  layoutManager?.findViewByPosition(index)?.findViewById<View>(R.id.c27)
        val popup = ArrowBubblePopup(context)
        popup.setBubbleText(ResourceUtils.getString(R.string.oo))
        // The arrow points RIGHT in landscape and BOTTOM in portrait, with a 4dp offset in both
        // cases.
        if (commonSingleService().isLandscape()) {
            ArrowBubblePopup.showAnchored(popup, view, DialogUtils.dpIntToPx(4), ArrowDirection.RIGHT)
        }else{
            ArrowBubblePopup.showAnchored(popup, view, DialogUtils.dpIntToPx(4), ArrowDirection.BOTTOM)
        }
        // The flag is written only after the popup is shown, and the check above reads it, so the
        // tip is shown at most once while the preferences persist.
        SharedPrefsUtils.getDefaultPreferences().edit().putBoolean("show_body_effect_tip", true)
            .apply()
        tipShown = true
    }
}
