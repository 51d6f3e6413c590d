/*
 * Bitmap pool that keeps nothing: get and getDirty always allocate a new bitmap and put recycles
 * the bitmap at once. trimMemory and clearMemory are therefore empty, since no bitmaps are held.
 */
package unnamed;

import android.graphics.Bitmap;

public class BitmapPoolImpl implements BitmapRecycler {
    @Override
    public final void trimMemory(int i) {
    }

    @Override
    public final Bitmap get(int width, int height, Bitmap.Config format) {
        return Bitmap.createBitmap(width, height, format);
    }

    @Override
    public void put(Bitmap bitmap) {
        // Recycled immediately; a bitmap handed to put must not be drawn or reused afterwards.
        bitmap.recycle();
    }

    @Override
    public final void clearMemory() {
    }

    @Override
    public final Bitmap getDirty(int width, int height, Bitmap.Config format) {
        return Bitmap.createBitmap(width, height, format);
    }
}
