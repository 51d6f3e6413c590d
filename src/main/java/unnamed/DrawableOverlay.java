/*
 * An overlay that drawables are added to and removed from; ViewOverlayWrapper forwards both to a
 * view's overlay.
 */
package unnamed;

import android.graphics.drawable.Drawable;

interface DrawableOverlay {
    void add(Drawable drawable);

    void remove(Drawable drawable);
}
