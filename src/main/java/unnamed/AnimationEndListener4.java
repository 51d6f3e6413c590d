package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * AnimatorListenerAdapter that overrides only the end event; the other animator callbacks keep the
 * adapter's empty defaults.
 */
class AnimationEndListener4 extends AnimatorListenerAdapter {
  @Override
  public final void onAnimationEnd(Animator animation) {
    throw null;
  }
}
