/*
 * Reads and writes an int field of clz through reflection, with the field found by the Ref field's
 * name.
 */
package com.yy.mobile.proxy.reflect;

import java.lang.reflect.Field;

/**
 * Instance int field of the mirrored class, the per-object form of RefStaticInt.
 */
public class RefInt {
    public final Field field;

    public RefInt(Class<?> clz, Field f) throws NoSuchFieldException {
        field = clz.getDeclaredField(f.getName());
        field.setAccessible(true);
    }

    public int get(Object receiver) {
        try {
            // Any failure, such as a wrong receiver, returns 0, the same as a real 0; set ignores
            // failures silently.
            return field.getInt(receiver);
        } catch (Exception e) {
        }
        return 0;
    }

    public void set(Object receiver, int value) {
        try {
            field.setInt(receiver, value);
        } catch (Exception e) {
        }
    }
}
