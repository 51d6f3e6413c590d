/*
 * Update listener of TextScaleTransition's animator: each animated value becomes the text view's
 * scale, horizontal and vertical alike.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.widget.TextView;

final class TextScaleListener implements ValueAnimator.AnimatorUpdateListener {
    private final TextView view;

    TextScaleListener(TextView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float scale = (float) animation.getAnimatedValue();
        view.setScaleX(scale);
        view.setScaleY(scale);
    }
}
