/*
 * Cleans up a ripple overlay when its animator stops. Cancelling, or finishing a forward run,
 * drops the view's rippleStates entry and detaches its ripple from the host overlay. Finishing a
 * reverse run pins the drawable at full progress instead.
 */
package unnamed

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class OverlayAnimatorListener(
    val reverse: Boolean,
    val drawable: ViewEffectHelper.GlowDrawable,
    val view: View
) : AnimatorListenerAdapter() {
    override fun onAnimationCancel(animation: Animator) {
        // A view with no recorded entry returns early, so repeated or late callbacks do nothing.
        val info = ViewEffectHelper.rippleStates.remove(view) ?: return
        info.overlay.overlay.remove(info.ripple)
    }

    override fun onAnimationEnd(animation: Animator) {
        if (reverse) {
            drawable.progress = 1f
            drawable.updateBounds()
            drawable.invalidateSelf()
        } else {
            val info = ViewEffectHelper.rippleStates.remove(view) ?: return
            info.overlay.overlay.remove(info.ripple)
        }
    }
}
