/*
 * Base helper for a View that reads an interpolator and three durations from the view's Context
 * when constructed. It holds one BackEventCompat that takeBackEvent hands out once and then
 * clears.
 */
package unnamed;

import static androidx.annotation.RestrictTo.Scope.LIBRARY;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.activity.BackEventCompat;
import androidx.annotation.RestrictTo;
import androidx.core.view.animation.PathInterpolatorCompat;
import com.google.android.material.motion.MotionUtils;

@RestrictTo({LIBRARY})
public abstract class MaterialBackHelper<V extends View> {
    public final View view;

    public BackEventCompat backEvent;

    public final int shortDuration;

    public final int longDuration;

    public final TimeInterpolator interpolator;

    public final int mediumDuration;

    public MaterialBackHelper(View view) {
        this.view = view;
        Context context = view.getContext();
        // The constant first arguments pick the values read, and the second argument is passed
        // alongside. The path interpolator built here has control points (0,0) and (0,1), and the
        // durations are given 300, 150 and 100.
        this.interpolator = MotionUtils.resolveThemeInterpolator(context, 2130969442, PathInterpolatorCompat.create(0.0f, 0.0f, 0.0f, 1.0f));
        this.longDuration = MotionUtils.resolveThemeDuration(context, 2130969425, 300);
        this.mediumDuration = MotionUtils.resolveThemeDuration(context, 2130969430, 150);
        this.shortDuration = MotionUtils.resolveThemeDuration(context, 2130969429, 100);
    }

    // Returns the stored event and clears the field, so a second call without a new event yields
    // null. When nothing is stored it logs a warning but still returns null instead of throwing.
    public final BackEventCompat takeBackEvent() {
        if (this.backEvent == null) {
            Log.w("MaterialBackHelper", "Must call startBackProgress() and updateBackProgress() before cancelBackProgress()");
        }
        BackEventCompat event = this.backEvent;
        this.backEvent = null;
        return event;
    }
}
