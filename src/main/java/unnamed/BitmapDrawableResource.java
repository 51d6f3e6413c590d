/*
 * Resource wrapper for a BitmapDrawable. It reports BitmapDrawable as its resource class, forwards
 * prepareToDraw2 to the bitmap's prepareToDraw, and measures its size with
 * BitmapUtils.getBitmapSize.
 */
package unnamed;

import android.graphics.drawable.BitmapDrawable;

public class BitmapDrawableResource extends DrawableResource<BitmapDrawable> implements SizedResource {
    protected BitmapDrawableResource(BitmapDrawable drawable) {
        super(drawable);
    }

    @Override
    public final void recycle() {
        ((BitmapDrawable) this.drawable).getBitmap();
        throw null;
    }

    @Override
    public final void prepareToDraw2() {
        ((BitmapDrawable) this.drawable).getBitmap().prepareToDraw();
    }

    @Override
    public final Class<BitmapDrawable> getResourceClass() {
        return BitmapDrawable.class;
    }

    @Override
    public final int getSize() {
        // The size is recomputed from the drawable's current bitmap on each call rather than
        // stored.
        return BitmapUtils.getBitmapSize(((BitmapDrawable) this.drawable).getBitmap());
    }
}
