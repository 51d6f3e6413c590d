/*
 * Animator listener that logs end and cancel under the ViewAnimation tag and then throws
 * NullPointerException from both; start and repeat do nothing.
 */
package unnamed

import android.animation.Animator

internal class ViewAnimationListener2() : Animator.AnimatorListener {
    override fun onAnimationStart(animator: Animator) {
    }

    override fun onAnimationEnd(animator: Animator) {
        BeautyLog.logInfo("ViewAnimation", "end: $animator")
        throw NullPointerException()
    }

    override fun onAnimationCancel(animator: Animator) {
        BeautyLog.logInfo("ViewAnimation", "cancel: $animator")
        throw NullPointerException()
    }

    override fun onAnimationRepeat(animator: Animator) {
    }
}
