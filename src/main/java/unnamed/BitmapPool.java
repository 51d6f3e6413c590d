/*
 * The contract for a store of reusable bitmaps: put hands one in, get and getDirty ask for one of
 * a given size and config, and the trim and clear calls free memory.
 */
package unnamed;

import android.graphics.Bitmap;

public interface BitmapPool {

    void trimMemory(int level);

    void clearMemory();

    Bitmap getDirty(int width, int height, Bitmap.Config format);

    void put(Bitmap bitmap);

    Bitmap get(int width, int height, Bitmap.Config format);
}
