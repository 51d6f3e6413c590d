/*
 * An Animator listener that ignores start and repeat. Cancel and end each log the animator under
 * the ViewAnimation tag and then throw NullPointerException.
 */
package unnamed

import android.animation.Animator

class ViewAnimationListener() : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationCancel(animation: Animator) {
        BeautyLog.logInfo("ViewAnimation", "cancel: $animation")
        throw NullPointerException()
    }

    override fun onAnimationEnd(animation: Animator) {
        BeautyLog.logInfo("ViewAnimation", "end: $animation")
        throw NullPointerException()
    }

    override fun onAnimationRepeat(animation: Animator) {}
}
