/*
 * Crops a bitmap to an exact target size: it scales the source uniformly until it covers the
 * target, centers it, and cuts off the overflow. The output bitmap comes from the given pool, and
 * the class carries a fixed identity for caching.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.security.MessageDigest;

public class CenterCropTransformation extends BitmapTransformationBase {

    /**
     * These bytes are the only input to the disk cache key, so every instance yields the same key.
     */
    public static final byte[] ID_BYTES = "com.bumptech.glide.load.resource.bitmap.CenterCrop"
            .getBytes(CacheKey.CHARSET);

    /**
     * The class has no fields, so any two instances are equal.
     */
    @Override public final boolean equals(Object o) {
        return o instanceof CenterCropTransformation;
    }

    /**
     * A fixed hash keeps hashCode consistent with equals, which treats all instances as one.
     */
    @Override public final int hashCode() {
        return -599754482;
    }

    @Override public final Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Paint paint = TransformationHelper.DEFAULT_PAINT;
        // If the size already matches, the input is returned as is and no pooled bitmap is taken.
        if (toTransform.getWidth() == outWidth && toTransform.getHeight() == outHeight) {
            return toTransform;
        }
        // Scale so the bitmap fills the target, then center the overflow.
        Matrix matrix = new Matrix();
        // Cross-multiplying compares the aspect ratios without division. For a 200x100 source and
        // a 100x100 target, 20000 > 10000, so the source is wider: scale is 1 and dx is (100 -
        // 200) * 0.5 = -50.
        int scaledWidth = toTransform.getWidth() * outHeight;
        int scaledHeight = toTransform.getHeight() * outWidth;
        float dx = 0.0F;
        float scale;
        float dy;
        if (scaledWidth > scaledHeight) {
            scale = (float) outHeight / toTransform.getHeight();
            dx = (outWidth - toTransform.getWidth() * scale) * 0.5F;
            dy = 0.0F;
        } else {
            scale = (float) outWidth / toTransform.getWidth();
            dy = (outHeight - toTransform.getHeight() * scale) * 0.5F;
        }
        matrix.setScale(scale, scale);
        // Adding 0.5 before the int cast rounds toward the next whole pixel; a dx of -50 gives
        // -49.5, which the cast truncates to -49.
        matrix.postTranslate((int) (dx + 0.5F), (int) (dy + 0.5F));
        Bitmap result = pool.get(outWidth, outHeight,
                toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888);
        result.setHasAlpha(toTransform.hasAlpha());
        TransformationHelper.applyMatrix(toTransform, result, matrix);
        return result;
    }

    @Override public final void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }
}
