/*
 * Blends two packed ARGB colours for Android animations, through a shared stateless INSTANCE.
 * evaluate unboxes its arguments as Integer, so other types throw ClassCastException and null
 * throws NullPointerException. interpolateColor then splits each colour into four channels and
 * blends them.
 */
package unnamed;

import android.animation.TypeEvaluator;

public class ArgbEvaluator implements TypeEvaluator {
    public static final ArgbEvaluator INSTANCE = new ArgbEvaluator();

    // Colour channels are blended in linear light: gamma 2.2 decode, interpolate, encode again
    public static Integer interpolateColor(float fraction, Integer startValue, Integer endValue) {
        int startInt = startValue;
        // Alpha stays linear, while each colour channel is raised to 2.2: a channel of 128 becomes
        // about 0.502 and then about 0.22.
        float startA = ((startInt >> 24) & 0xff) / 255.0f;
        int endInt = endValue;
        float startR = (float) Math.pow(((startInt >> 16) & 0xff) / 255.0f, 2.2d);
        float startG = (float) Math.pow(((startInt >> 8) & 0xff) / 255.0f, 2.2d);
        float startB = (float) Math.pow((startInt & 0xff) / 255.0f, 2.2d);
        float endR = (float) Math.pow(((endInt >> 16) & 0xff) / 255.0f, 2.2d);
        float endG = (float) Math.pow(((endInt >> 8) & 0xff) / 255.0f, 2.2d);
        float endB = (float) Math.pow((endInt & 0xff) / 255.0f, 2.2d);
        float alpha = CommonHelpers.interpolate(((endInt >> 24) & 0xff) / 255.0f, startA, fraction, startA);
        float red = CommonHelpers.interpolate(endR, startR, fraction, startR);
        float green = CommonHelpers.interpolate(endG, startG, fraction, startG);
        float blue = CommonHelpers.interpolate(endB, startB, fraction, startB);
        // 0.4545... is 1/2.2, which reverses the decode before the value is scaled back to 0..255.
        float red255 = ((float) Math.pow(red, 0.45454545454545453d)) * 255.0f;
        float green255 = ((float) Math.pow(green, 0.45454545454545453d)) * 255.0f;
        float blue255 = ((float) Math.pow(blue, 0.45454545454545453d)) * 255.0f;
        int alphaBits = Math.round(alpha * 255.0f) << 24;
        // Each rounded channel is shifted into its own byte: alpha by 24, red by 16, green by 8,
        // and blue is left unshifted.
        int argbBits = Math.round(red255) << 16 | alphaBits | Math.round(green255) << 8;
        return Integer.valueOf(Math.round(blue255) | argbBits);
    }

    @Override
    public final Object evaluate(float fraction, Object startValue, Object endValue) {
        return interpolateColor(fraction, (Integer) startValue, (Integer) endValue);
    }
}
