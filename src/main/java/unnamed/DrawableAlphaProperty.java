/*
 * Property adapter that lets animation code read and write a Drawable's alpha as an Integer,
 * shared through the single static ALPHA_PROPERTY instance.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.util.Property;

import java.util.WeakHashMap;

public class DrawableAlphaProperty extends Property<Drawable, Integer> {
    public static final DrawableAlphaProperty ALPHA_PROPERTY;

    static {
        DrawableAlphaProperty property = new DrawableAlphaProperty(Integer.class, "drawableAlphaCompat");
        new WeakHashMap<>();
        ALPHA_PROPERTY = property;
    }

    @Override
    public void set(Drawable drawable, Integer num) {
        // Unboxes the value, so a null Integer throws NullPointerException; Drawable.setAlpha
        // works in the 0 to 255 range.
        drawable.setAlpha(num.intValue());
    }

    @Override
    public Integer get(Drawable drawable) {
        return Integer.valueOf(drawable.getAlpha());
    }

    public DrawableAlphaProperty(Class<Integer> cls, String str) {
        super(cls, str);
    }
}
