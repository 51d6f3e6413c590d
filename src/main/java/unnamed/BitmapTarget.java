/*
 * Narrows SizedTarget to Bitmap resources. The protected constructor passes 0 and 0 to the
 * superclass, so only subclasses or code in the same package can create one.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class BitmapTarget extends SizedTarget<Bitmap> {
    @Override
    public final void onResource(Object resource, Transition2 transition2) {
        Bitmap bitmap = (Bitmap) resource;
        throw null;
    }

    @Override
    public final void onLoadCleared(Drawable drawable) {
        throw null;
    }

    protected BitmapTarget() {
        super(0, 0);
    }
}
