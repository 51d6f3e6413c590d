/*
 * When an animation ends, clears the parent view's horizontal translation and then reports
 * progress 0 to the parent at the stored position and visibility.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class AnimationEndListener extends AnimatorListenerAdapter {
    public final BackProgressAnimator parent;
    public final boolean visible;
    public final int position;

    public AnimationEndListener(BackProgressAnimator parent, boolean visible, int position) {
        this.parent = parent;
        this.visible = visible;
        this.position = position;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        this.parent.view.setTranslationX(0.0f);
        this.parent.updateProgress(this.position, 0.0f, this.visible);
    }
}
