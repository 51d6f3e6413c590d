/*
 * Clears a view's entry in ViewAnimationUtils.fadeAnimators when a fade animator ends or is
 * cancelled. It removes the entry only while it still refers to that same animator, so a newer
 * animator for the view keeps its entry.
 */
package com.yy.yycampro.baselib.utils

import android.view.View

private class AppearScaleAnimatorListener(
    private val targetView: View
) : android.animation.AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: android.animation.Animator) {
        if (ViewAnimationUtils.fadeAnimators[targetView] === animation) {
            ViewAnimationUtils.fadeAnimators.remove(targetView)
        }
    }

    override fun onAnimationCancel(animation: android.animation.Animator) {
        if (ViewAnimationUtils.fadeAnimators[targetView] === animation) {
            ViewAnimationUtils.fadeAnimators.remove(targetView)
        }
    }
}
