/*
 * Builds a little-endian byte message in a growable ByteBuffer. Each push appends at the current
 * position and returns this for chaining, and toBytes copies out only the bytes written.
 */
package tv.athena.live.streambase.services.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Writes a service protocol message: little-endian integers, byte strings with a 16-bit length
 * (push) or a 32-bit length (pushString32), and raw bytes (pushNoTag).
 */
public class Pack {
    private ByteBuffer buffer = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);

    /**
     * Grows to twice the capacity or to exactly what is needed, whichever is larger: at position
     * 250 of 256, ensure(10) allocates 512.
     */
    private void ensure(int more) {
        if (buffer.remaining() < more) {
            ByteBuffer bigger = ByteBuffer.allocate(Math.max(buffer.capacity() * 2, buffer.position() + more))
                    .order(ByteOrder.LITTLE_ENDIAN);
            // flip sets the limit to the written length, so put copies only the written bytes into
            // the new buffer.
            buffer.flip();
            bigger.put(buffer);
            buffer = bigger;
        }
    }

    public Pack push(Uint16 value) {
        ensure(2);
        buffer.putShort((short) value.intValue());
        return this;
    }

    public Pack push(Uint32 value) {
        ensure(4);
        buffer.putInt(value.intValue());
        return this;
    }

    public Pack push(byte[] bytes) {
        push(new Uint16(bytes.length));
        return pushNoTag(bytes);
    }

    public Pack push(String text) {
        // Null text is written as an empty string: a zero length and no bytes.
        return push(text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8));
    }

    public Pack pushString32(byte[] bytes) {
        push(new Uint32(bytes.length));
        return pushNoTag(bytes);
    }

    public Pack pushNoTag(byte[] bytes) {
        ensure(bytes.length);
        buffer.put(bytes);
        return this;
    }

    public int size() {
        return buffer.position();
    }

    public byte[] toBytes() {
        byte[] bytes = new byte[buffer.position()];
        System.arraycopy(buffer.array(), 0, bytes, 0, bytes.length);
        return bytes;
    }
}
