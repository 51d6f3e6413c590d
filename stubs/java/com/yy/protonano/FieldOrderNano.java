/*
 * Base of the stand-in protobuf-nano messages of the server protocols (their generated classes are
 * not available): a message is its public instance fields, numbered 1, 2, ... in name order, and
 * this class writes and reads them in the protobuf wire format. Supported field types: int, long,
 * boolean, float, double, String, byte[], nested messages, arrays of these (repeated fields) and
 * Map (map fields).
 */
package com.yy.protonano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class FieldOrderNano extends MessageNano {
    private static final Map<Class<?>, Field[]> FIELDS = new ConcurrentHashMap<>();

    private static Field[] fields(Class<?> c) {
        Field[] f = FIELDS.get(c);
        if (f == null) {
            List<Field> list = new ArrayList<>();
            for (Field field : c.getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) list.add(field);
            }
            f = list.toArray(new Field[0]);
            Arrays.sort(f, Comparator.comparing(Field::getName));
            FIELDS.put(c, f);
        }
        return f;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano out) throws IOException {
        Field[] f = fields(getClass());
        for (int i = 0; i < f.length; i++) {
            Object v = get(f[i]);
            // Only null fields are left out, whereas generated nano messages skip a scalar that
            // equals its default. A field holding 0, false or "" is still written with its tag, so
            // the bytes can be longer than the generated class would produce, yet they parse back
            // to the same values.
            if (v == null) continue;
            if (v instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    out.writeTag(i + 1, 2 /* length-delimited */);
                    out.writeRawVarint32(sizeOf(1, e.getKey()) + sizeOf(2, e.getValue()));
                    write(out, 1, e.getKey());
                    write(out, 2, e.getValue());
                }
            } else if (v.getClass().isArray() && !(v instanceof byte[])) {
                for (int k = 0; k < Array.getLength(v); k++) write(out, i + 1, Array.get(v, k));
            } else {
                write(out, i + 1, v);
            }
        }
    }

    @Override
    protected int computeSerializedSize() {
        Field[] f = fields(getClass());
        int size = 0;
        for (int i = 0; i < f.length; i++) {
            Object v = get(f[i]);
            if (v == null) continue;
            if (v instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    int entry = sizeOf(1, e.getKey()) + sizeOf(2, e.getValue());
                    size += CodedOutputByteBufferNano.computeTagSize(i + 1)
                            + CodedOutputByteBufferNano.computeRawVarint32Size(entry) + entry;
                }
            } else if (v.getClass().isArray() && !(v instanceof byte[])) {
                for (int k = 0; k < Array.getLength(v); k++) size += sizeOf(i + 1, Array.get(v, k));
            } else {
                size += sizeOf(i + 1, v);
            }
        }
        return size;
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano in) throws IOException {
        Field[] f = fields(getClass());
        while (true) {
            int tag = in.readTag();
            if (tag == 0) return this;
            int n = WireFormatNano.getTagFieldNumber(tag);
            if (n < 1 || n > f.length) {
                if (!WireFormatNano.parseUnknownField(in, tag)) return this;
                continue;
            }
            Field field = f[n - 1];
            Class<?> t = field.getType();
            if (Map.class.isAssignableFrom(t)) {
                Type[] kv = ((ParameterizedType) field.getGenericType()).getActualTypeArguments();
                @SuppressWarnings("unchecked")
                Map<Object, Object> map = (Map<Object, Object>) get(field);
                if (map == null) map = new LinkedHashMap<>();
                int limit = in.pushLimit(in.readRawVarint32());
                Object key = null, value = null;
                while (true) {
                    int entryTag = in.readTag();
                    if (entryTag == 0) break;
                    int entryField = WireFormatNano.getTagFieldNumber(entryTag);
                    if (entryField == 1) key = read(in, (Class<?>) kv[0]);
                    else if (entryField == 2) value = read(in, (Class<?>) kv[1]);
                    else WireFormatNano.parseUnknownField(in, entryTag);
                }
                in.popLimit(limit);
                map.put(key, value);
                set(field, map);
            } else if (t.isArray() && t != byte[].class) {
                Object old = get(field);
                int len = old == null ? 0 : Array.getLength(old);
                Object grown = Array.newInstance(t.getComponentType(), len + 1);
                if (len > 0) System.arraycopy(old, 0, grown, 0, len);
                Array.set(grown, len, read(in, t.getComponentType()));
                set(field, grown);
            } else if (MessageNano.class.isAssignableFrom(t)) {
                MessageNano m = (MessageNano) get(field);
                if (m == null) m = (MessageNano) newInstance(t);
                in.readMessage(m);
                set(field, m);
            } else {
                set(field, read(in, t));
            }
        }
    }

    private static Object read(CodedInputByteBufferNano in, Class<?> t) throws IOException {
        if (t == int.class || t == Integer.class) return in.readInt32();
        if (t == long.class || t == Long.class) return in.readInt64();
        if (t == boolean.class || t == Boolean.class) return in.readBool();
        if (t == float.class || t == Float.class) return in.readFloat();
        if (t == double.class || t == Double.class) return in.readDouble();
        if (t == String.class) return in.readString();
        if (t == byte[].class) return in.readBytes();
        MessageNano m = (MessageNano) newInstance(t);
        in.readMessage(m);
        return m;
    }

    private static void write(CodedOutputByteBufferNano out, int n, Object v) throws IOException {
        if (v instanceof Integer) out.writeInt32(n, (Integer) v);
        else if (v instanceof Long) out.writeInt64(n, (Long) v);
        else if (v instanceof Boolean) out.writeBool(n, (Boolean) v);
        else if (v instanceof Float) out.writeFloat(n, (Float) v);
        else if (v instanceof Double) out.writeDouble(n, (Double) v);
        else if (v instanceof String) out.writeString(n, (String) v);
        else if (v instanceof byte[]) out.writeBytes(n, (byte[]) v);
        else if (v instanceof MessageNano) out.writeMessage(n, (MessageNano) v);
    }

    private static int sizeOf(int n, Object v) {
        if (v instanceof Integer) return CodedOutputByteBufferNano.computeInt32Size(n, (Integer) v);
        if (v instanceof Long) return CodedOutputByteBufferNano.computeInt64Size(n, (Long) v);
        if (v instanceof Boolean) return CodedOutputByteBufferNano.computeBoolSize(n, (Boolean) v);
        if (v instanceof Float) return CodedOutputByteBufferNano.computeFloatSize(n, (Float) v);
        if (v instanceof Double) return CodedOutputByteBufferNano.computeDoubleSize(n, (Double) v);
        if (v instanceof String) return CodedOutputByteBufferNano.computeStringSize(n, (String) v);
        if (v instanceof byte[]) return CodedOutputByteBufferNano.computeBytesSize(n, (byte[]) v);
        if (v instanceof MessageNano) return CodedOutputByteBufferNano.computeMessageSize(n, (MessageNano) v);
        return 0;
    }

    private Object get(Field f) {
        try {
            return f.get(this);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private void set(Field f, Object v) {
        try {
            f.set(this, v);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object newInstance(Class<?> t) {
        try {
            return t.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
