/*
 * Reads a progress indicator's appearance from styled attributes once, in the constructor: width,
 * corner radius, animation mode, direction, indicator colors and track color. Missing attributes
 * fall back to a default dimension, a theme color or a faded first indicator color. The theme
 * checks run before the attributes are read. Subclasses supply prepare for any work after these
 * fields are set.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.google.android.material.R;

/** Model class that holds all indicator attributes. */
public abstract class IndicatorSpec {
  /**
   * Empty until the constructor replaces it; afterwards it always holds at least one color.
   */
  public int[] indicatorColors = new int[0];

  // Indicator's stroke width.
  public int indicatorWidth;

  // Color for the background of the indicator track.
  public int trackColor;

  // Corner radius of the indicator.
  public int cornerRadius;

  public int animationMode;

  public int indicatorDirection;


  public IndicatorSpec(
      Context context,
      AttributeSet attrs,
      int defStyleAttr,
      int defStyleRes) {
    Resources res = context.getResources();
    int defaultIndicatorWidth =
        res.getDimensionPixelSize(2131165962);
    int[] indicatorInitialColor = new int[] {};
    // Runs before obtainStyledAttributes, so the theme checks apply before any value is read.
    ThemeChecks.checkTheme(context, attrs, defStyleAttr, defStyleRes);
    ThemeChecks.checkAttributes(
        context,
        attrs,
        R.styleable.d,
        defStyleAttr,
        defStyleRes,
        indicatorInitialColor);

    TypedArray a =
        context.obtainStyledAttributes(
            attrs, R.styleable.d, defStyleAttr, defStyleRes);
    indicatorWidth =
        ResourceValues.getDimensionPixelSize(context, a, 8, defaultIndicatorWidth);
    // The corner radius never exceeds half of the width.
    cornerRadius =
        Math.min(
            ResourceValues.getDimensionPixelSize(context, a, 7, 0),
            indicatorWidth / 2);
    animationMode =
        a.getInt(4, 0);
    indicatorDirection =
        a.getInt(1, 0);
    // With no color attribute, a single theme color is resolved, with -1 as the fallback.
    if (!a.hasValue(2)) {
      indicatorColors =
          new int[] {
            ColorValues.resolveColor(
                context,
                2130968884,
                -1)
          };
    } else {
      TypedValue tv = a.peekValue(2);
      // A direct color value becomes a one-element array, while a resource reference loads an
      // int-array resource.
      if (tv.type != TypedValue.TYPE_REFERENCE) {
        indicatorColors =
            new int[] {
              a.getColor(2, -1)
            };
      } else {
        indicatorColors =
            res.getIntArray(
                a.getResourceId(2, -1));
        // An empty array resource is rejected, since the track color fallback below reads
        // indicatorColors[0].
        if (indicatorColors.length == 0) {
          Errors.fail(
              "indicatorColors cannot be empty when indicatorColor is not used.");
          throw null;
        }
      }
    }

    if (a.hasValue(6)) {
      trackColor =
          a.getColor(6, -1);
    } else {
      // Falls back to the first indicator color faded by the theme's disabled alpha.
      trackColor = indicatorColors[0];
      TypedArray disabledAlphaAttr =
          context.getTheme().obtainStyledAttributes(new int[] {android.R.attr.disabledAlpha});
      // Example: the 0.2 default gives an alpha of (int)(255 * 0.2) = 51.
      float disabledAlpha = disabledAlphaAttr.getFloat(0, 0.2f);
      disabledAlphaAttr.recycle();
      trackColor = ColorValues.withAlpha(trackColor, (int) (255 * disabledAlpha));
    }

    // Recycled only after every attribute has been read, including the track color branch.
    a.recycle();
  }

  public abstract void prepare();


}
