/*
 * On each animation frame, reads the animator's value as a fraction, lets AlphaUtils.computeAlphas
 * fill a two-slot array, and applies slot 0 to the first view and slot 1 to the second. The same
 * array is reused on every frame, so no update allocates.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

import androidx.annotation.RestrictTo;
import androidx.appcompat.widget.ActionMenuView;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class AlphaCrossfadeListener implements ValueAnimator.AnimatorUpdateListener {
    public final float[] alphas;
    public final View firstView;
    public final View secondView;

    public AlphaCrossfadeListener(ActionMenuView fromView, ActionMenuView toView) {
        this.firstView = fromView;
        this.secondView = toView;
        this.alphas = new float[2];
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The cast requires an animator that produces Float values; any other value type throws
        // ClassCastException.
        float fraction = (Float) animation.getAnimatedValue();
        float[] alphas = this.alphas;
        AlphaUtils.computeAlphas(fraction, alphas);
        View firstView = this.firstView;
        // Each view is checked on its own, so a null view skips only its own alpha.
        if (null != firstView) {
            firstView.setAlpha(alphas[0]);
        }
        View secondView = this.secondView;
        if (null != secondView) {
            secondView.setAlpha(alphas[1]);
        }
    }
}
