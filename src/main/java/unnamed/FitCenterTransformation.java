/*
 * Glide bitmap transformation that hands fitting to BitmapFitter and marks itself in disk cache
 * keys with a fixed byte string.
 */
package unnamed;

import android.graphics.Bitmap;

import java.security.MessageDigest;

public class FitCenterTransformation extends BitmapTransformationBase {

    public static final byte[] ID_BYTES = "com.bumptech.glide.load.resource.bitmap.FitCenter".getBytes(Charsets.CHARSET);

    @Override
    public final Bitmap transform(BitmapRecyclePool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return BitmapFitter.fit(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof FitCenterTransformation;
    }

    /**
     * Every instance is equal under equals, so one constant hash keeps hashCode consistent with
     * it.
     */
    @Override
    public final int hashCode() {
        return 1572326941;
    }
}
