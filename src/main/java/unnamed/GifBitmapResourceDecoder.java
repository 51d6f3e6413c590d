package unnamed;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;

/**
 * Decodes a frame from a {@link GifDecoder} into a {@link Bitmap} resource.
 */
public final class GifBitmapResourceDecoder implements h04<GifDecoder, Bitmap> {

  public final ni bitmapPool;

  public GifBitmapResourceDecoder(ni bitmapPool) {
    this.bitmapPool = bitmapPool;
  }

  @Override
  public final boolean a(GifDecoder source, gb3 options) {
    return true;
  }

  @Override
  public final sz3 b(GifDecoder source, int width, int height, gb3 options) {
    return ri.b(bitmapPool, source.b());
  }
}
