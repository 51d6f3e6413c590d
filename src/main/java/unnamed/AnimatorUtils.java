/*
 * Makes an AnimatorSet's span explicit by playing a zero-change animator alongside the caller's
 * animators.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;

import androidx.annotation.RestrictTo;

import java.util.ArrayList;

/**
 * Utilities for animators.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class AnimatorUtils {

	/**
	 * Plays the animations in parallel, preceded in the list by an empty animator that lasts
	 * as long as the longest start delay plus duration among them.
	 */
	public static void playTogetherWithTotalDuration(AnimatorSet animatorSet,
	                                                 ArrayList<Animator> animators) {
		// For delay 100 ms with duration 200 ms and delay 0 with duration 250 ms, the total is
		// max(300, 250) = 300 ms; an empty list gives 0.
		long totalDuration = 0;
		int size = animators.size();
		for (int i = 0; i < size; i++) {
			Animator animator = animators.get(i);
			totalDuration = Math.max(totalDuration,
					animator.getStartDelay() + animator.getDuration());
		}
		Animator totalDurationAnimator = ValueAnimator.ofInt(0, 0);
		totalDurationAnimator.setDuration(totalDuration);
		// Inserting at index 0 modifies the caller's list.
		animators.add(0, totalDurationAnimator);
		animatorSet.playTogether(animators);
	}
}
