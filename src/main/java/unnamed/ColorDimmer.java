/*
 * Tints colors that match a theme key color, blending them toward a highlight color by an amount
 * that grows with a distance value and then laying a faint overlay on top. Theme values are read
 * once in the constructor. applyTint decides whether to tint, and blendColor computes the result
 * while keeping the input color's alpha.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

public class ColorDimmer {
   /**
    * Math.round gives 5, the alpha used for the overlay color.
    */
   public static final int SCALE = (int)Math.round(5.1000000000000005);
   public final boolean enabled;
   public final int highlightColor;
   public final int overlayColor;
   public final int keyColor;
   public final float thresholdDistance;

   public ColorDimmer(Context context) {
      this.enabled = MaterialAttributes.resolveBoolean(context, 2130969026, false);
      this.highlightColor = MaterialColors.getColor(context, 2130969025, 0);
      this.overlayColor = MaterialColors.getColor(context, 2130969024, 0);
      this.keyColor = MaterialColors.getColor(context, 2130968897, 0);
      // Display density, used to scale the distance before the log curve.
      this.thresholdDistance = context.getResources().getDisplayMetrics().density;
   }

   public int blendColor(float distanceFromKeyboard, int color) {
      float density = this.thresholdDistance;
      if (density <= 0.0F || distanceFromKeyboard <= 0.0F) {
         distanceFromKeyboard = 0.0F;
      } else {
         // Ratio is (4.5*ln(1+d/density)+2)/100, capped at 1: density 2 and d 2 give
         // (4.5*0.693+2)/100 ≈ 0.051; zero or negative inputs give 0.
         distanceFromKeyboard = Math.min(((float)Math.log1p((double)(distanceFromKeyboard / density)) * 4.5F + 2.0F) / 100.0F, 1.0F);
      }

      int alpha = Color.alpha(color);
      float ratio = distanceFromKeyboard;
      // The color is made opaque first, so its alpha does not affect the blend with
      // highlightColor.
      int blended = MaterialColors.layer(ColorUtils.setAlphaComponent(color, 255), this.highlightColor, distanceFromKeyboard);
      int result = blended;
      if (ratio > 0.0F) {
         result = blended;
         // The overlay is applied only for a positive ratio and a nonzero overlayColor.
         if (this.overlayColor != 0) {
            result = ColorUtils.compositeColors(ColorUtils.setAlphaComponent(this.overlayColor, SCALE), blended);
         }
      }

      // Restores the input color's original alpha.
      return ColorUtils.setAlphaComponent(result, alpha);
   }

   public int applyTint(float distanceFromKeyboard, int color) {
      // Tints only when enabled and when the color, made opaque, equals keyColor; any other color
      // is returned unchanged.
      return this.enabled && ColorUtils.setAlphaComponent(color, 255) == this.keyColor ? this.blendColor(distanceFromKeyboard, color) : color;
   }
}
