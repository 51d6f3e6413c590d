/*
 * TypedResourceBase specialised to Bitmap, adding no members of its own.
 */
package unnamed;

import android.graphics.Bitmap;

public class BitmapResourceAdapter extends TypedResourceBase<Bitmap> {
}
