/*
 * Animator listener adapter that overrides only the end-of-animation callback.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class AnimationEndListener2 extends AnimatorListenerAdapter {

    @Override
    public final void onAnimationEnd(Animator animator) {
        throw null;
    }
}
