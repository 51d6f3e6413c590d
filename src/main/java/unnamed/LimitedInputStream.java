package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/* A filter InputStream that limits the number of bytes that can be read after a mark. */
public class LimitedInputStream extends FilterInputStream {
   /* Bytes left before the mark limit, or Integer.MIN_VALUE when unlimited. */
   public int remaining;

   public LimitedInputStream(InputStream in) {
      super(in);
      remaining = Integer.MIN_VALUE; // don't limit
   }

   /**
    * Computes the maximum number of bytes to read. Returns -1 if we've
    * reached the limit, otherwise wanted capped at the remaining count.
    */
   public final long reserve(long wanted) {
      if (remaining == 0) {
         // Reached limit.
         return -1;
      } else if (remaining != Integer.MIN_VALUE && wanted > remaining) {
         // Asked for too much.
         return remaining;
      } else {
         return wanted;
      }
   }

   /**
    * Adjusts remaining bytes based on amount read.
    */
   public final void consume(long amount) {
      if (remaining != Integer.MIN_VALUE && amount != -1) {
         remaining -= amount;
      }
   }

   /**
    * Returns the current number of available bytes.
    */
   @Override
   public final int available() throws IOException {
      return remaining == Integer.MIN_VALUE
          ? super.available() : Math.min(remaining, super.available());
   }

   /**
    * Sets a mark and limits the bytes readable until reset to the read limit.
    */
   @Override
   public final synchronized void mark(int readLimit) {
      super.mark(readLimit);
      remaining = readLimit;
   }

   @Override
   public final int read() throws IOException {
      if (reserve(1) == -1) {
         return -1;
      }

      int result = super.read();
      consume(1);
      return result;
   }

   @Override
   public final synchronized void reset() throws IOException {
      super.reset();
      remaining = Integer.MIN_VALUE;
   }

   @Override
   public final long skip(long byteCount) throws IOException {
      byteCount = reserve(byteCount);
      if (byteCount == -1) {
         return 0;
      }
      byteCount = super.skip(byteCount);
      consume(byteCount);
      return byteCount;
   }

   @Override
   public final int read(byte[] buffer, int byteOffset, int byteCount)
       throws IOException {
      byteCount = (int) reserve(byteCount);
      if (byteCount == -1) {
         return -1;
      }

      int result = super.read(buffer, byteOffset, byteCount);
      consume(result);
      return result;
   }
}
