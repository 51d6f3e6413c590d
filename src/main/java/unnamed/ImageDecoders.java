/*
 * Groups two DataDecoder implementations, one for InputStream and one for ByteBuffer sources, with
 * a DecodedResource type for Drawables. Both decoders start by wrapping their input as an
 * ImageDecoder source, the stream decoder first reading the stream into a ByteBuffer through
 * StreamBufferUtil. DrawableResource reports Drawable as its resource class.
 */
package unnamed;

import android.graphics.ImageDecoder;
import android.graphics.drawable.Drawable;

import androidx.annotation.RequiresApi;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * ImageDecoder exists only on Android API 28 and later, which is why the class carries
 * RequiresApi.
 */
@Deprecated
@RequiresApi
public final class ImageDecoders {

   public static final class DrawableResource implements DecodedResource<Drawable> {
      public Drawable get() {
         return null;
      }

      public Class<Drawable> getResourceClass() {
         return Drawable.class;
      }

      public int getSize() {
         throw null;
      }

      public void recycle() {
         throw null;
      }
   }

   public static final class StreamDecoder implements DataDecoder<InputStream, Drawable> {
      public DecodedResource<Drawable> decode(InputStream source, int width, int height, Options2 options) {
         // The source is built from a buffer, so the stream is read into a ByteBuffer first.
         ImageDecoder.createSource(StreamBufferUtil.toByteBuffer(source));
         throw null;
      }

      public boolean handles(InputStream source, Options2 options) {
         throw null;
      }
   }

   public static final class ByteBufferDecoder implements DataDecoder<ByteBuffer, Drawable> {
      public DecodedResource<Drawable> decode(ByteBuffer source, int width, int height, Options2 options) {
         ImageDecoder.createSource(source);
         throw null;
      }

      public boolean handles(ByteBuffer source, Options2 options) {
         throw null;
      }
   }
}
