/*
 * Static helpers for MaterialShapeDrawable backgrounds: one passes an elevation to the drawable,
 * one picks a corner treatment, and two sum the elevations of a view's ancestors into the
 * drawable's state.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.core.view.ViewCompat;

import com.google.android.material.shape.MaterialShapeDrawable;

public class ShapeUtils
{
    public static void setShapeElevation(ViewGroup viewGroup, float f)
    {
        Drawable background = viewGroup.getBackground();
        // A background of any other type is left untouched, with no error.
        if (background instanceof MaterialShapeDrawable)
        {
            ((MaterialShapeDrawable) background).m(f);
        }
    }

    public static CornerTreatment createCornerTreatment(int i)
    {
        // Only 1 selects CutCornerTreatment; 0 and every other value give RoundedCornerShape.
        switch (i)
        {
            case 0:
                return new RoundedCornerShape();
            case 1:
                return new CutCornerTreatment();
            default:
                return new RoundedCornerShape();
        }
    }

    public static void updateParentElevation(View view, MaterialShapeDrawable materialShapeDrawable)
    {
        ColorDimmer colorDimmer = materialShapeDrawable.drawableState.b;
        // Returns early, changing nothing, when drawableState.b is null or its enabled flag is
        // off.
        if (colorDimmer == null || !colorDimmer.enabled)
        {
            return;
        }
        float f = 0.0f;
        // The walk stops at the first parent that is not a View, so only View ancestors count:
        // parents at elevation 4 and 2 give 6.
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent())
        {
            f += ViewCompat.getElevation((View) parent);
        }
        MaterialShapeDrawable.a materialShapeDrawableState = materialShapeDrawable.drawableState;
        // The sum is written to drawableState.l and x() is called only when it differs from the
        // stored value, so repeating the call on an unchanged hierarchy does nothing more.
        if (materialShapeDrawableState.l != f)
        {
            materialShapeDrawableState.l = f;
            materialShapeDrawable.x();
        }
    }

    public static void refreshBackgroundElevation(ViewGroup viewGroup)
    {
        Drawable background = viewGroup.getBackground();
        if (background instanceof MaterialShapeDrawable)
        {
            updateParentElevation(viewGroup, (MaterialShapeDrawable) background);
        }
    }
}
