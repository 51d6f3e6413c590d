/*
 * Packets of the USB link: a 10-byte header (payload length int, uri int, result code short)
 * followed by the payload, written and read in the buffer's byte order; and the bodies the link
 * exchanges (camera action and its result, camera message, ping reply).
 */
package com.calronex.usb;

import java.nio.ByteBuffer;

public final class UsbProtocol {
    public static class PacketHeader {
        public int length;
        public int uri;
        public short resCode;
    }

    public static class CameraAction {
        public int version;
        public int clientType;
        public int action;
        public byte[] cidBytes;
        public String cid;
    }

    public static class CameraActionResult {
        public int action;
        public int result;
        public byte[] cidBytes;
        public String cid;
    }

    public static class CameraMessage {
        public int traceId;
        public int type;
        public byte[] cidBytes;
        public String cid;
        public byte[] data;
    }

    public static class CameraPong {
        public int stamp;
        public int remoteTime;
        public byte[] cidBytes;
        public String cid;
    }

    public static void writeHeader(int length, int uri, ByteBuffer buffer) {
        buffer.putInt(length);
        buffer.putInt(uri);
        buffer.putShort((short) 0);
    }

    public static void writeInt(int value, ByteBuffer buffer) {
        buffer.putInt(value);
    }

    public static void writeShort(short value, ByteBuffer buffer) {
        buffer.putShort(value);
    }

    public static int readInt(ByteBuffer buffer) {
        return buffer.getInt();
    }

    public static short readShort(ByteBuffer buffer) {
        return buffer.getShort();
    }
}
