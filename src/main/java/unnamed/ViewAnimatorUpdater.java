package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Animator listener whose mode chooses the effect: mode 0 slides and fades a ConstraintLayout in,
 * and any other mode shifts a view horizontally.
 */
public final class ViewAnimatorUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final View view;
    public final float offset;

    /**
     * Example: with offset 100, a mode 0 progress of 0.25 gives translationY -75 and alpha 0.25,
     * and progress 1 gives 0 and fully opaque.
     */
    public ViewAnimatorUpdater(View view, float offset, int mode) {
        this.mode = mode;
        this.view = view;
        this.offset = offset;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        int mode = this.mode;
        float offset = this.offset;
        switch (mode) {
            case 0:
                ConstraintLayout layout = (ConstraintLayout) view;
                // The animator must produce Float values; any other type fails this cast.
                float progress = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                layout.setTranslationY((1 - progress) * -offset);
                layout.setAlpha(progress);
                return;
        }
        // The animated value is shifted by offset, so offset acts as a fixed starting x.
        view.setTranslationX((Float) valueAnimator.getAnimatedValue() + offset);
    }
}
