/*
 * Turns a decoded Drawable into bytes according to its type. A BitmapDrawable's bitmap is wrapped
 * in a pool-backed resource for the bitmap encoder. A GifDrawable resource goes unchanged to the
 * gif encoder, and any other drawable yields null.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.gif.GifDrawable;

public final class DrawableBytesTranscoder implements Transformer<Drawable, byte[]> {
  public final BitmapPool bitmapPool;
  public final BitmapBytesTranscoder bitmapEncoder;
  public final GifBytesTranscoder gifEncoder;

  public DrawableBytesTranscoder(
      BitmapPool bitmapPool,
      BitmapBytesTranscoder bitmapEncoder,
      GifBytesTranscoder gifEncoder) {
    this.bitmapPool = bitmapPool;
    this.bitmapEncoder = bitmapEncoder;
    this.gifEncoder = gifEncoder;
  }

  @Override
  public final Resource<byte[]> transform(
      Resource<Drawable> toTranscode, Options2 options) {
    Drawable drawable = toTranscode.get();
    if (drawable instanceof BitmapDrawable) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // Wrapping with bitmapPool gives the bitmap encoder a Resource of Bitmap instead of the
        // drawable resource.
        PooledBitmapResource bitmapResource = PooledBitmapResource.obtain(bitmapPool, bitmap);
      return bitmapEncoder.transform(bitmapResource, options);
    } else if (drawable instanceof GifDrawable) {
      // The original drawable resource is passed, not the unwrapped drawable.
      return gifEncoder.transform(toTranscode, options);
    } else {
      // We can only handle bitmaps and gifs.
      return null;
    }
  }
}
