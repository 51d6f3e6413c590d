/*
 * Decodes a ByteBuffer into a Bitmap on API 28 and later. It wraps the buffer in an ImageDecoder
 * source and hands that, with the requested size and options, to a SourceBitmapDecoder.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.os.Build;

import androidx.annotation.RequiresApi;

import java.io.IOException;
import java.nio.ByteBuffer;

@RequiresApi(Build.VERSION_CODES.P)
public final class ByteBufferBitmapDecoder implements ResourceDecoder<ByteBuffer, Bitmap> {

  public final SourceBitmapDecoder downsampler = new SourceBitmapDecoder();

  @Override
  public final boolean handles(ByteBuffer source, Options2 options) {
    // Accepts every buffer; data that cannot be read fails later, in decode.
    return true;
  }

  @Override
  public final Resource<Bitmap> decode(
      ByteBuffer byteBuffer, int width, int height, Options2 options)
      throws IOException {
    ImageDecoder.Source source = ImageDecoder.createSource(byteBuffer);
    return downsampler.decode(source, width, height, options);
  }
}
