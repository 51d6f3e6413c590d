/*
 * Stand-in for the sign-in SDK's event reader: unmarshall takes the bytes, and the fields are
 * popped little-endian in the order AuthProtoReq pushes them.
 */
package com.yy.udbauth.yyproto.base;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public abstract class AuthProtoEvent {
    private ByteBuffer buffer = ByteBuffer.allocate(0);

    public abstract int modType();

    public abstract int eventType();

    public void unmarshall(byte[] bytes) {
        buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    public int popInt() {
        return buffer.getInt();
    }

    public byte[] popBytes() {
        byte[] b = new byte[buffer.getShort() & 0xFFFF];
        buffer.get(b);
        return b;
    }

    public byte[] popBytes32() {
        byte[] b = new byte[buffer.getInt()];
        buffer.get(b);
        return b;
    }

    public String popString16UTF8() {
        return new String(popBytes(), StandardCharsets.UTF_8);
    }
}
