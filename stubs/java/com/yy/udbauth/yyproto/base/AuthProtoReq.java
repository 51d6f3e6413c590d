/*
 * Stand-in for the sign-in SDK's request packer: fields are pushed little-endian into a buffer
 * (strings and byte blocks with a 16-bit length, pushBytes32 with a 32-bit length) and marshall
 * returns what was pushed.
 */
package com.yy.udbauth.yyproto.base;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public abstract class AuthProtoReq {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public abstract int modType();

    /** The request type; each concrete request names its own (a base request has none, 0). */
    public int reqType() {
        return 0;
    }

    public byte[] marshall() {
        return out.toByteArray();
    }

    public void pushInt(int v) {
        out.write(v);
        out.write(v >>> 8);
        out.write(v >>> 16);
        out.write(v >>> 24);
    }

    private void pushShort(int v) {
        out.write(v);
        out.write(v >>> 8);
    }

    public void pushBytes(byte[] b) {
        if (b == null) b = new byte[0];
        pushShort(b.length);
        out.write(b, 0, b.length);
    }

    public void pushBytes32(byte[] b) {
        if (b == null) b = new byte[0];
        pushInt(b.length);
        out.write(b, 0, b.length);
    }

    public void pushString16(String s) {
        pushBytes(s == null ? null : s.getBytes(StandardCharsets.UTF_8));
    }
}
