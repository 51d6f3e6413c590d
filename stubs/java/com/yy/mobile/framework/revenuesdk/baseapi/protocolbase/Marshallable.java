/*
 * Stand-in for the SDK's protocol message base: fields are written to and read from buffer in
 * wire order. A string is a 16-bit length and its UTF-8 bytes; a byte block is a 32-bit length
 * and its bytes. reserve grows the buffer (keeping its byte order) when a write would not fit.
 */
package com.yy.mobile.framework.revenuesdk.baseapi.protocolbase;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class Marshallable {
    public ByteBuffer buffer;

    public void reserve(int size) {
        if (buffer.remaining() >= size) {
            return;
        }
        ByteBuffer grown = ByteBuffer.allocate(Math.max(buffer.capacity() * 2, buffer.position() + size)).order(buffer.order());
        buffer.flip();
        grown.put(buffer);
        buffer = grown;
    }

    public void putInt(int value) {
        reserve(4);
        buffer.putInt(value);
    }

    public void putString(String value) {
        byte[] bytes = value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
        reserve(2 + bytes.length);
        buffer.putShort((short) bytes.length);
        buffer.put(bytes);
    }

    public void putBytes(byte[] value) {
        byte[] bytes = value == null ? new byte[0] : value;
        reserve(4 + bytes.length);
        buffer.putInt(bytes.length);
        buffer.put(bytes);
    }

    /** The bytes written so far. */
    public byte[] encode() {
        byte[] out = new byte[buffer.position()];
        buffer.flip();
        buffer.get(out);
        return out;
    }

    /** Reads the fields of r from its start, in the buffer's byte order. */
    public void unmarshall(byte[] r) {
        buffer = ByteBuffer.wrap(r).order(buffer.order());
    }

    public String readString() {
        byte[] bytes = new byte[buffer.getShort() & 0xFFFF];
        buffer.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
