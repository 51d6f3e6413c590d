/*
 * An animator listener that reacts only to the end of an animation; the start, cancel and repeat
 * callbacks keep the adapter's empty bodies.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class AnimationEndListener3 extends AnimatorListenerAdapter {

    @Override
    public final void onAnimationEnd(Animator animation) {
        throw null;
    }
}
