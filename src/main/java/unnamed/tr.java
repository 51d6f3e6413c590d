package unnamed;

import java.nio.ByteBuffer;

class tr implements ur.b<ByteBuffer> {
   @Override
   public final Class a() {
      return ByteBuffer.class;
   }

   @Override
   public final ByteBuffer b(byte[] bytes) {
      return ByteBuffer.wrap(bytes);
   }

   public tr() {
   }
}
