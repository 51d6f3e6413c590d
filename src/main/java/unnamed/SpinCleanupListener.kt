/*
 * Clears a view's entry in ViewEffectHelper.spinStates when its animation ends or is cancelled, so
 * finished spins do not stay registered.
 */
package unnamed

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

internal class SpinCleanupListener(@JvmField val view: View) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator)  {
        val spinInfo = ViewEffectHelper.spinStates[view]

        // The identity check keeps the entry when a newer animator has since been registered for
        // the same view and an older one finishes.
        if (spinInfo === animation) {
            ViewEffectHelper.spinStates.remove(view)
        }
    }

    override fun onAnimationCancel(animation: Animator) {
        val spinInfo = ViewEffectHelper.spinStates[view]

        if (spinInfo === animation) {
            ViewEffectHelper.spinStates.remove(view)
        }
    }
}
