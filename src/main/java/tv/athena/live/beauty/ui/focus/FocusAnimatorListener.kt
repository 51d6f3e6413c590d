/*
 * Listener of the focus icon's shrink animation started by showFocusRectTipWithSeekBar; it only
 * logs how the animation ended.
 */
package tv.athena.live.beauty.ui.focus

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import unnamed.BeautyLog

class FocusAnimatorListener : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        BeautyLog.logDebug("LiveCameraFocusFragment", "focus animation end")
    }

    override fun onAnimationCancel(animation: Animator) {
        BeautyLog.logDebug("LiveCameraFocusFragment", "focus animation cancel")
    }
}
