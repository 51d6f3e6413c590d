/*
 * Turns an encoded string into a BitmapDrawable by decoding it to bytes with EncodingUtils and
 * then decoding those bytes as an image scaled to the screen density; any failure returns null.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.ByteArrayInputStream;

public class EmbeddedBitmapLoader {
    public static BitmapDrawable loadDrawable(Context context, String key) {
        ByteArrayInputStream is = null;
        try {
            is = new ByteArrayInputStream(EncodingUtils.decode(key));
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The image is treated as 480 dpi source, so BitmapFactory scales it by
            // densityDpi/480; on a 240 dpi screen a 96-pixel-wide image comes out 48 pixels wide.
            options.inDensity = 480;
            options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
            Bitmap pic = BitmapFactory.decodeStream(is, null, options);
            return new BitmapDrawable(context.getResources(), pic);
        } catch (Throwable e) {
        } finally {
            try {
                is.close();
            } catch (Throwable e) {
            }
        }
        return null;
    }
}
