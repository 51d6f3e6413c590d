/*
 * Adapts a view's overlay to DrawableOverlay by forwarding add and remove. The overlay is fetched
 * once at construction, so every call goes to that same overlay object.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewOverlay;

import androidx.annotation.RequiresApi;

@RequiresApi
class ViewOverlayWrapper implements DrawableOverlay {
    public final ViewOverlay overlay;

    public ViewOverlayWrapper(View view) {
        overlay = view.getOverlay();
    }

    @Override
    public final void add(Drawable drawable) {
        overlay.add(drawable);
    }

    @Override
    public final void remove(Drawable drawable) {
        overlay.remove(drawable);
    }
}
