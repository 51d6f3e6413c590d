package tv.athena.live.streambase.services.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads a service protocol message written the way Pack writes it.
 */
public class Unpack {
    private final ByteBuffer buffer;

    public Unpack(byte[] bytes) {
        buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    public Uint8 popUint8() {
        return new Uint8(buffer.get());
    }

    public Uint16 popUint16() {
        return new Uint16(buffer.getShort());
    }

    public Uint32 popUint32() {
        return new Uint32(buffer.getInt());
    }

    /** A byte string with a 16-bit length. */
    public byte[] popBytes() {
        return popBytes(popUint16().intValue());
    }

    /** A byte string with a 32-bit length. */
    public byte[] popBytes32() {
        return popBytes(popUint32().intValue());
    }

    private byte[] popBytes(int length) {
        byte[] bytes = new byte[length];
        buffer.get(bytes);
        return bytes;
    }

    public String popString() {
        return new String(popBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }

    /** Bytes not read yet. */
    public int size() {
        return buffer.remaining();
    }

    /** The bytes not read yet, e.g. a whole protobuf body. */
    public byte[] toArray() {
        return popBytes(size());
    }

    public int getPosition() {
        return buffer.position();
    }

    public int getLimit() {
        return buffer.limit();
    }
}
