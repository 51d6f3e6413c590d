/*
 * Glide rewinder around one ByteBuffer: rewindAndGet resets the position to zero and returns the
 * same buffer, and the nested factory wraps any ByteBuffer it is given.
 */
package unnamed;

import com.bumptech.glide.load.data.DataRewinder;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ByteBufferFetcher implements DataRewinder<ByteBuffer> {
  public final ByteBuffer buffer;

  public ByteBufferFetcher(ByteBuffer buffer) {
    this.buffer = buffer;
  }

  @Override
  public final ByteBuffer rewindAndGet() {
    ByteBuffer buffer = this.buffer;
    ((Buffer) buffer).position(0);
    return buffer;
  }

  /**
   * Holds nothing besides the buffer, so there is nothing to release.
   */
  @Override
  public final void cleanup() {
  }

  public static class ByteBufferFetcherFactory implements DataRewinder.Factory<ByteBuffer> {

    @Override
    public final Class<ByteBuffer> getDataClass() {
      return ByteBuffer.class;
    }

    @Override
    public final DataRewinder<ByteBuffer> build(ByteBuffer data) {
      return new ByteBufferFetcher(data);
    }
  }
}
