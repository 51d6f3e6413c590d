/*
 * Decodes an InputStream into a Bitmap resource on API 28 and above. It turns the stream into a
 * ByteBuffer, wraps that as an ImageDecoder.Source, and leaves sizing and options to
 * ImageSourceDecoder.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;

import androidx.annotation.RequiresApi;

import java.io.IOException;
import java.io.InputStream;

@RequiresApi(28)
public final class BitmapDecoder implements ResourceDecoder<InputStream, Bitmap> {
    public final ImageSourceDecoder decoder = new ImageSourceDecoder();

    public final boolean handles(Object source, Options2 options) {
        // Accepts every source, so unsupported data only fails in decode.
        return true;
    }

    public final Resource decode(Object source, int width, int height, Options2 options) throws IOException {
        ImageDecoder.Source s = ImageDecoder.createSource(ByteBufferUtil.fromStream((InputStream) source));
        return decoder.decode(s, width, height, options);
    }
}
