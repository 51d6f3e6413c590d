/*
 * Animates a TextView's horizontal scale between two scenes. Both capture steps store getScaleX()
 * under PROPNAME_SCALE, and createAnimator then builds a float animator from the start scale to
 * the end scale. A TextScaleListener bound to the end view receives each update. Views that aren't
 * TextViews record nothing and get no animator.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.RestrictTo;
import androidx.transition.Transition;
import androidx.transition.TransitionValues;

import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class TextScaleTransition extends Transition {

  /**
   * Key shared by both capture methods and createAnimator; only scaleX is stored, and scaleY is
   * never read.
   */
  private static final String PROPNAME_SCALE = "android:textscale:scale";

  @Override
  public final void captureStartValues(final TransitionValues transitionValues) {
    View view = transitionValues.view;
    if (view instanceof TextView) {
      TextView textview = (TextView) view;
      transitionValues.values.put(PROPNAME_SCALE, textview.getScaleX());
    }
  }

  @Override
  public final void captureEndValues(final TransitionValues transitionValues) {
    View view = transitionValues.view;
    if (view instanceof TextView) {
      TextView textview = (TextView) view;
      transitionValues.values.put(PROPNAME_SCALE, textview.getScaleX());
    }
  }

  @Override
  public final Animator createAnimator(ViewGroup sceneRoot,
      TransitionValues startValues,
      TransitionValues endValues) {
    if (startValues == null || endValues == null
        || (!(startValues.view instanceof TextView))
        || (!(endValues.view instanceof TextView))) {
      return null;
    }
    TextView view = (TextView) endValues.view;
    Map<String, Object> startVals = startValues.values;
    Map<String, Object> endVals = endValues.values;
    // A missing value counts as 1, so an uncaptured start with an end of 1.5 animates from 1 to
    // 1.5.
    float startValue = (startVals.get(PROPNAME_SCALE) != null)
            ? ((float) startVals.get(PROPNAME_SCALE)) : 1f;
    float endValue = (endVals.get(PROPNAME_SCALE) != null)
            ? ((float) endVals.get(PROPNAME_SCALE)) : 1f;

    // Equal scales return null, so an unchanged view gets no animator.
    if (startValue != endValue) {
      ValueAnimator valueAnimator = ValueAnimator.ofFloat(startValue, endValue);
      valueAnimator.addUpdateListener(new TextScaleListener(view));
      return valueAnimator;
    }

    return null;
  }
}
