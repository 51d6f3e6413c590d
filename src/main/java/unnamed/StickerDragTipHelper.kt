/*
 * Shows a one-time popup tip under a trigger view, with text from the beauty_sticker_drag_tip
 * string. showStickerDragTip returns early when the channel hides bubble tips, when the beauty
 * mode is Default, when this helper has already shown the tip, or when a shared preference flag
 * records an earlier showing. Otherwise it measures a PopupContainerWindow and centres it
 * horizontally on the trigger view, kept inside the screen. It then runs a fading alpha animation
 * and dismisses the popup after five seconds. The preference flag and tipShown are set at the end,
 * even when the container was null.
 */
package unnamed

import android.content.Context
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.R

class StickerDragTipHelper(val liveContext: BeautyEngineApi?) {

    /**
     * Computed once at construction; a null liveContext or config gives false.
     */
    val beautyDisabled: Boolean = liveContext?.liveBeautyConfig?.beautyMode == BeautyMode.Default
    var tipShown: Boolean = false

    fun showStickerDragTip(triggerView: View, context: Context) {

        val beautyPanelState = liveContext?.beautyPanelState
        // A missing config counts as 0, so only an explicit 1 hides the tip.
        val hiddenTip = beautyPanelState?.channelConfig?.hiddenAllBubbleTip ?: 0
        if (hiddenTip == 1) {
            return
        }


        if (beautyDisabled) {
            return
        }
        if (tipShown) {
            return
        }
        // The preference flag lasts across helper instances, while tipShown covers only this one.
        if (SharedPrefsUtils.getDefaultPreferences().getBoolean("show_sticker_drag_tip", false)) {
            return
        }

        val customDragTip = context.getString(R.string.beauty_sticker_drag_tip)



        val tipContainer = PopupContainerWindow(context)
        val container = tipContainer.container
        val dragTip: TextView? = container?.findViewById(R.id.anchor_drag_tip_tv)
        dragTip?.text = customDragTip


        if (container != null) {
            val anchorLocation = IntArray(2)
            triggerView.getLocationInWindow(anchorLocation)

            val popupWidth: Int
            val popupHeight: Int

            // A measure spec of 0 is UNSPECIFIED, so the container reports its natural width and
            // height.
            container.measure(0, 0)
            popupWidth = container.measuredWidth
            container.measure(0, 0)
            popupHeight = container.measuredHeight


            val tmpLoc = IntArray(2)
            triggerView.getLocationOnScreen(tmpLoc)
            val anchorWidth = triggerView.width

            // leftDis is where the popup's left edge would sit if it were centred on the anchor,
            // and rightDis is the space left at the right screen edge. Example: with the anchor at
            // x=900, width 100, a popup of 300 and a screen of 1080, leftDis is 800 and rightDis
            // is -20, so aimX is 780 minus margin.
            val leftDis = tmpLoc[0] + anchorWidth / 2 - (popupWidth / 2)

            // Real screen width taken from the default display of the window manager
            val displayMetrics = DisplayMetrics()
            val windowManager = tipContainer.context.getSystemService("window") as? WindowManager
            windowManager?.defaultDisplay?.getRealMetrics(displayMetrics)
            val screenWidth = displayMetrics.widthPixels
            val rightDis = screenWidth - (tmpLoc[0] + anchorWidth / 2 + popupWidth / 2)


            val margin = tipContainer.margin

            // Overflow on the left pins the popup at margin from the left edge. Overflow on the
            // right shifts it left by the overflow plus margin. Otherwise it stays centred.
            val aimX =
                if (leftDis < 0) {
                    margin.toFloat()
                } else {
                    if (rightDis < 0) {
                        (leftDis + rightDis - margin).toFloat()
                    } else {
                        leftDis.toFloat()
                    }
                }

            val offset = tipContainer.offset


            val marginTop = DimensionUtils.dpToPx(offset.toFloat() / 2)

            // The anchor's bottom edge in window coordinates, less 30 pixels.
            val y = triggerView.height + anchorLocation[1] - 30

            tipContainer.showAtLocation(triggerView, Gravity.NO_GRAVITY, aimX.toInt(), y)






            container.clearAnimation()
            // Fades from full to 0.2 opacity over 1.2 s per run, repeated 3 times, for 4 runs and
            // 4.8 s in total, which ends just before the 5 s dismissal.
            val alphaAnimation = AlphaAnimation(1.0f, 0.2f)
            alphaAnimation.duration = 1200L
            alphaAnimation.interpolator = DecelerateInterpolator()
            alphaAnimation.repeatCount = 3
            container.startAnimation(alphaAnimation)


            // Both runnables go on the container's message queue with the same 5000 ms delay, and
            // the dismissal is posted first.
            val dismissTipRunnable = Runnable { tipContainer.dismiss() }
            container.postDelayed(dismissTipRunnable, 5000)

            val clearTipRunnable = Runnable { container.clearAnimation() }
            container.postDelayed(clearTipRunnable, 5000)
        }






        // commit writes synchronously, so the flag is stored before this method returns.
        SharedPrefsUtils.getDefaultPreferences().edit().putBoolean("show_sticker_drag_tip", true).commit()
        tipShown = true
    }

    object StickerDragTipHolder
}
