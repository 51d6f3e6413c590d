/*
 * Hands out direct little-endian buffers for requests to the streaming library and keeps the ones
 * given back for reuse. One allocator serves one thread (see AllocatorHolder).
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;

public class NativeBufferAllocator {
    private static final int BUFFER_SIZE = 4096;
    private final ArrayDeque<ByteBuffer> free = new ArrayDeque<>();

    public ByteBuffer allocBuffer() {
        ByteBuffer buffer = free.poll();
        if (buffer == null) {
            buffer = ByteBuffer.allocateDirect(BUFFER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        }
        return buffer;
    }

    public void freeBuffer(ByteBuffer buffer) {
        // A buffer that a request grew past its size is a heap copy and is not kept.
        if (buffer != null && buffer.isDirect() && buffer.capacity() == BUFFER_SIZE) {
            buffer.clear();
            free.push(buffer);
        }
    }
}
