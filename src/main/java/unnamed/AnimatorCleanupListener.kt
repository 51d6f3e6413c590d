/*
 * Removes a view's entry from pulseStates when its animation ends or is cancelled, but only if the
 * stored animator is this one, so a newer replacement stays tracked.
 */
package unnamed

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import unnamed.ViewEffectHelper.pulseStates

class AnimatorCleanupListener(private val view: View) : AnimatorListenerAdapter() {
  override fun onAnimationEnd(animation: Animator) {
    if (pulseStates[view]?.animator === animation) {
      pulseStates.remove(view)
    }
  }

  override fun onAnimationCancel(animation: Animator) {
    if (pulseStates[view]?.animator === animation) {
      pulseStates.remove(view)
    }
  }
}
