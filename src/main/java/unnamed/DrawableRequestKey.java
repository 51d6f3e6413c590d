/*
 * Drawable transition options whose equality needs the same class plus the base check, with one
 * hash shared by all instances.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public final class DrawableRequestKey extends TransitionOptionsBase<DrawableRequestKey, Drawable> {
    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof DrawableRequestKey) && super.equals(obj);
    }

    @Override
    public final int hashCode() {
        return TransitionDefaults.FACTORY.hashCode();
    }
}
