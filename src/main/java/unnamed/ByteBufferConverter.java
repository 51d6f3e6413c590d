/*
 * Converts raw bytes for Glide's ByteArrayLoader into ByteBuffer data, so byte-array models load
 * as buffers.
 */
package unnamed;

import java.nio.ByteBuffer;

class ByteBufferConverter implements com.bumptech.glide.load.model.ByteArrayLoader.Converter<ByteBuffer> {
   @Override
   public final Class<ByteBuffer> getDataClass() {
      return ByteBuffer.class;
   }

   @Override
   public final ByteBuffer convert(byte[] bytes) {
      // wrap does not copy, so later changes to bytes show in the returned buffer.
      return ByteBuffer.wrap(bytes);
   }

   public ByteBufferConverter() {
   }
}
