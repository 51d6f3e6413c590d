/*
 * Wraps a decoded bitmap resource for the given Resources. handles defers entirely to the inner
 * decoder, so this wrapper accepts exactly the sources that decoder accepts.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

/**
 * A {@link ResourceDecoder} that decodes data with another decoder and wraps the resulting
 * resource in a {@link BitmapDrawable} resource.
 *
 * @param <DataType> The type of data that will be decoded by the inner decoder.
 */
public class BitmapDrawableDecoder<DataType> implements ResourceDecoder<DataType, BitmapDrawable> {
  /**
   * Raw type, so its result is passed on without a compile-time check against DataType.
   */
  public final ResourceDecoder decoder;
  public final Resources resources;

  public BitmapDrawableDecoder(Resources resources, ResourceDecoder decoder) {
    this.resources = resources;
    this.decoder = decoder;
  }

  @Override
  public final boolean handles(DataType source, Options2 options) throws IOException {
    return decoder.handles(source, options);
  }

  @Override
  public final Resource decode(DataType source, int width, int height, Options2 options) throws IOException {
    Resource bitmapResource = decoder.decode(source, width, height, options);

    // A null from the inner decoder is returned as null, so no wrapper is built around a missing
    // resource.
    if (bitmapResource == null) {
      return null;
    }
    return new BitmapDrawableResource(resources, bitmapResource);
  }
}
