/*
 * A request's buffer, taken from an allocator; the request writes its fields into buffer.
 */
package unnamed;

import java.nio.ByteBuffer;

public class NativeBuffer {
    public final ByteBuffer buffer;

    public NativeBuffer(NativeBufferAllocator allocator) {
        this.buffer = allocator.allocBuffer();
    }
}
