/*
 * Update listener that reads each frame's animated value as a Float; a value of any other type
 * throws ClassCastException.
 */
package unnamed;

import android.animation.ValueAnimator;

class AlphaAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        ((Float) animation.getAnimatedValue()).floatValue();
        throw null;
    }
}
