/*
 * Drives a view's predictive back animation. updateProgress shrinks the view toward its anchored
 * edge as the gesture advances and counter-scales the children. resetScale animates the scale back
 * to one while a back event is still held. startTranslateAnimation slides the view off its edge to
 * finish. The three collapse sizes read from resources bound the shrink, taken as fractions of the
 * current width and height.
 */
package unnamed;

import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.BackEventCompat;
import androidx.annotation.RestrictTo;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import com.google.android.material.animation.AnimationUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class BackProgressAnimator extends MaterialBackHelper<View> {
    public final float collapseMaxHeight;
    public final float collapseHeight;
    public final float collapseWidth;

    public BackProgressAnimator(View receiver) {
        super(receiver);
        Resources resources = receiver.getResources();

        this.collapseWidth = resources.getDimension(2131165409);
        this.collapseHeight = resources.getDimension(2131165408);
        this.collapseMaxHeight = resources.getDimension(2131165410);
    }

    public final void resetScale() {
        BackEventCompat backEvent = this.takeBackEvent();
        // Without a stored back event there is nothing to undo, so no animation starts.
        if (backEvent == null) {
            return;
        }

        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, new float[]{1.0f}),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, new float[]{1.0f}));
        // Each child's scaleY animator joins the same set, so all of them run together over
        // shortDuration.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) this.view;
            for (int i = 0; i < group.getChildCount(); ++i) {
                ObjectAnimator a = ObjectAnimator.ofFloat(group.getChildAt(i), View.SCALE_Y, new float[]{1.0f});
                set.playTogether(a);
            }
        }

        set.setDuration(shortDuration);
        set.start();
    }

    public final void startTranslateAnimation(BackEventCompat backEvent, int activeEdge, AnimatorListenerAdapter listener, ValueAnimator.AnimatorUpdateListener animatorUpdateListener) {
        boolean z = backEvent.getSwipeEdge() == BackEventCompat.EDGE_LEFT;
        // Resolves activeEdge against the layout direction, so a start gravity counts as left only
        // in left-to-right layouts.
        boolean isLeftEdge = (GravityCompat.getAbsoluteGravity(activeEdge, ViewCompat.getLayoutDirection(this.view)) & Gravity.LEFT) == Gravity.LEFT;

        // The distance needed to leave the screen is the visible width plus the margin on the
        // anchored side. E.g. width 300, scaleX 0.9 and leftMargin 16 on a left-edge view give
        // 286, so the view moves to -286.
        float xCurrentFraction = (float) this.view.getWidth() * this.view.getScaleX();
        float xCurrent = xCurrentFraction;
        ViewGroup.LayoutParams paramsParentView = this.view.getLayoutParams();
        if (paramsParentView instanceof ViewGroup.MarginLayoutParams) {
            if (isLeftEdge) {
                xCurrent += ((ViewGroup.MarginLayoutParams) paramsParentView).leftMargin;
            } else {
                xCurrent += ((ViewGroup.MarginLayoutParams) paramsParentView).rightMargin;
            }
        }

        float deltaX = (float) (isLeftEdge ? -xCurrent : xCurrent);

        ObjectAnimator animator = ObjectAnimator.ofFloat(this.view, View.TRANSLATION_X, new float[]{deltaX});
        if (animatorUpdateListener != null) {
            animator.addUpdateListener(animatorUpdateListener);
        }
        animator.setInterpolator(new FastOutSlowInInterpolator());
        // The duration is derived from the gesture's progress together with longDuration and
        // mediumDuration.
        animator.setDuration(AnimationUtils.lerp(this.longDuration, this.mediumDuration, backEvent.getProgress()));
        // Added before the caller's listener; it receives whether the swipe began at the left
        // edge, along with activeEdge.
        animator.addListener(new AnimationEndListener(this, z, activeEdge));
        animator.addListener(listener);
        animator.start();
    }

    public final void updateProgress(int activeEdge, float progress, boolean animate) {
        float f2 = this.interpolator.getInterpolation(progress);
        boolean isLeftEdge2 = (GravityCompat.getAbsoluteGravity(activeEdge, ViewCompat.getLayoutDirection(this.view)) & Gravity.LEFT) == Gravity.LEFT;
        boolean isLeftEdge = false;

        View scrolledView = this.view;
        // True when the anchored side matches animate. This picks whether the view widens by
        // xBackMinBias or narrows by xBackMax.
        isLeftEdge = isLeftEdge2 == animate;
        int width = this.view.getWidth();
        int height = this.view.getHeight();
        float sharedViewWidth = (float) width;
        // An unmeasured view has no size to divide by, so nothing changes until layout.
        if (sharedViewWidth <= 0.0f || (float) height <= 0.0f) {
            return;
        }

        // The collapse sizes become fractions of the view; e.g. collapseWidth 24 over width 240
        // gives 0.1.
        float xBackMax = this.collapseWidth / sharedViewWidth;
        float xBackMinBias = this.collapseHeight / sharedViewWidth;
        float heightBackMaxScale = this.collapseMaxHeight / (float) height;
        // The pivot sits on the anchored edge, left for a left-side view and right otherwise, so
        // scaling keeps that edge in place.
        if (!isLeftEdge2) {
            scrolledView.setPivotX(sharedViewWidth);
        } else {
            scrolledView.setPivotX(0.0f);
        }

        float deltaX = AnimationUtils.lerp(0.0F, isLeftEdge ? xBackMinBias : -xBackMax, f2);
        float scaleX = deltaX + 1.0F;
        this.view.setScaleX(scaleX);

        float scaleY = 1.0F - AnimationUtils.lerp(0.0F, heightBackMaxScale, f2);
        this.view.setScaleY(scaleY);

        if (this.view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) this.view;

            for (int i = 0; i < group.getChildCount(); ++i) {
                View child = group.getChildAt(i);
                float childPivotX;
                if (isLeftEdge2) {
                    // This is the parent's right edge in child coordinates, equal to width minus
                    // the child's left. E.g. width 300 and a child spanning 20 to 120 give 280.
                    childPivotX = (float) (width - child.getRight()) + child.getWidth();
                } else {
                    childPivotX = -(float) child.getLeft();
                }
                child.setPivotX(childPivotX);
                child.setPivotY(-(float) child.getTop());
                // Children shrink horizontally by deltaX only when the view widens.
                float childScaleX = isLeftEdge ? 1.0F - deltaX : 1.0F;
                // childScaleY becomes the parent scaleX divided by the parent scaleY, times
                // childScaleX. E.g. scaleX 1.1, scaleY 0.9 and childScaleX 0.9 give 1.1.
                float childScaleY = scaleX;
                float origScaleY = scaleY;
                // Skip the counter-scale when the parent's vertical scale is zero
                childScaleY = origScaleY != 0.0f ? childScaleY / origScaleY * childScaleX : 1.0f;
                child.setScaleX(childScaleX);
                child.setScaleY(childScaleY);
            }
        }
    }
}
