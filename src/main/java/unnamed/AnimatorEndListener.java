/*
 * An animator listener that overrides only the animation-end callback.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class AnimatorEndListener extends AnimatorListenerAdapter {
  @Override
  public final void onAnimationEnd(Animator animator) {
    throw null;
  }
}
