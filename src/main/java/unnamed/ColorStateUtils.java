/*
 * Derives tint color lists from an existing ColorStateList by looking up its selected, focused and
 * pressed colors and doubling their alpha. It also tests whether a state set means enabled
 * interaction, and builds an oval ripple whose color comes from a theme attribute.
 * buildTintStateList calls getStateColor once per output entry, so every entry gets the same alpha
 * boost. A null source list gives transparent black for every state. The state arrays are public,
 * mutable, shared constants, so callers must not change their contents.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.StateSet;
import android.util.TypedValue;

import androidx.annotation.ColorInt;
import androidx.annotation.DoNotInline;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;
import androidx.annotation.RequiresApi;
import androidx.annotation.RestrictTo;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.resources.MaterialAttributes;

/**
 * Helpers for building {@link ColorStateList}s for selected, focused and pressed states.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ColorStateUtils {

    @NonNull
    public static final int[] pressedState = new int[]{android.R.attr.state_pressed};
    @NonNull
    public static final int[] focusedState = new int[]{android.R.attr.state_focused};
    /**
     * Used only as a lookup key: the selected entry of a built tint list takes whatever color the
     * source list gives for selected and pressed together.
     */
    @NonNull
    public static final int[] selectedPressedState = new int[]{
            android.R.attr.state_selected,
            android.R.attr.state_pressed
    };
    @NonNull
    public static final int[] selectedState = new int[]{android.R.attr.state_selected};

    @NonNull
    public static ColorStateList buildTintStateList(@Nullable ColorStateList originalColors) {
        // Order matters because a ColorStateList picks the first entry whose state set matches.
        // Selected must come before focused, and the empty NOTHING set must be last, since it
        // matches every state and acts as the catch-all.
        int[][] states = new int[3][];
        @ColorInt
        int[] colors = new int[3];
        int i = 0;

        // selected state
        states[i] = selectedState;
        // The selected entry takes the source's selected+pressed color, not its plain selected
        // color.
        colors[i] = getStateColor(originalColors, selectedPressedState);
        i++;

        // focused state
        states[i] = focusedState;
        colors[i] = getStateColor(originalColors, states[i]);
        i++;

        // default state
        states[i] = StateSet.NOTHING;
        // The default entry reuses the source's pressed color, so a view in no listed state shows
        // the pressed tint.
        colors[i] = getStateColor(originalColors, pressedState);
        return new ColorStateList(states, colors);
    }

    /**
     * Returns the color for the given states with its alpha doubled, capped at 255.
     */
    @ColorInt
    public static int getStateColor(@Nullable ColorStateList originalColors, @NonNull int[] states) {
        int color;
        if (originalColors != null) {
            @ColorInt
            int defaultColor = originalColors.getDefaultColor();
            // Falls back to the list's default color when no entry matches the given states.
            color = originalColors.getColorForState(states, defaultColor);
        } else {
            // A null list gives 0, transparent black, which is still 0 after the alpha step
            // because 0 * 2 = 0.
            color = 0;
        }
        // Only alpha changes; the RGB channels are kept. Example: alpha 64 becomes 128, while
        // alpha 144 would become 288 and is capped at 255.
        color = ColorUtils.setAlphaComponent(color, Math.min(Color.alpha(color) * 2, 255));
        return color;
    }

    @NonNull
    public static ColorStateList nonNullOrTransparent(@Nullable ColorStateList colors) {
        return colors != null ? colors : ColorStateList.valueOf(Color.TRANSPARENT);
    }

    /**
     * Returns true if the states include a state that permits focus or responds to
     * a mouse, keyboard, or touch input and is enabled.
     */
    public static boolean isInteractiveState(@NonNull int[] states) {
        // Both flags must come from the same array, and order does not matter. {state_enabled,
        // state_pressed} gives true, {state_pressed} alone gives false, and an empty array gives
        // false.
        boolean enabled = false;
        boolean interactive = false;
        for (int state : states) {
            if (state == android.R.attr.state_enabled) {
                enabled = true;
            } else if (state == android.R.attr.state_focused
                    || state == android.R.attr.state_pressed
                    || state == android.R.attr.state_hovered) {
                interactive = true;
            }
        }
        return enabled && interactive;
    }

    /**
     * Needs API 21 because RippleDrawable exists only from that level.
     */
    @RequiresApi(21)
    public static class RippleDrawableFactory {

        @NonNull
        @DoNotInline
        private static Drawable createRipple(@NonNull Context context, @Px int rippleRadius) {
            // The opaque white oval is used only as the ripple mask, so its color never shows; it
            // only bounds where the ripple is drawn.
            GradientDrawable maskDrawable = new GradientDrawable();
            maskDrawable.setColor(0xffffffff);
            maskDrawable.setShape(GradientDrawable.OVAL);
            // Insets the oval by rippleRadius pixels on every side of the bounds the drawable is
            // given.
            InsetDrawable maskDrawableWithExtraRange =
                    new InsetDrawable(
                            maskDrawable,
                            rippleRadius,
                            rippleRadius,
                            rippleRadius,
                            rippleRadius);

            ColorStateList transparentRippleColor = ColorStateList.valueOf(Color.TRANSPARENT);
            // Resolves a theme attribute by its numeric id. A null result, or a resource that
            // yields no list, leaves the ripple transparent.
            TypedValue value = MaterialAttributes.resolve(context, 2130968857);
            ColorStateList rippleColor = null;
            if (value != null) {
                // A non-zero resourceId means the attribute points at a color resource, which may
                // be a state list. Otherwise value.data holds a literal color int.
                if (value.resourceId != 0) {
                    rippleColor = ContextCompat.getColorStateList(context, value.resourceId);
                } else {
                    int defaultRippleColor = value.data;
                    rippleColor = ColorStateList.valueOf(defaultRippleColor);
                }
            }
            if (rippleColor == null) {
                rippleColor = transparentRippleColor;
            }
            // No content drawable is passed, so only the ripple itself is drawn, limited by the
            // mask.
            return new RippleDrawable(rippleColor, null, maskDrawableWithExtraRange);
        }
    }
}
