/*
 * Wraps a long field that is found by name on the target class and made accessible. get returns 0,
 * and set does nothing, when the reflective call throws, such as on a receiver of the wrong type.
 */
package com.yy.mobile.proxy.reflect;

import java.lang.reflect.Field;

public class RefLong {

    public final Field field;

    public RefLong(Class clz, Field f) throws NoSuchFieldException {
        field = clz.getDeclaredField(f.getName());
        field.setAccessible(true);
    }

    public long get(Object receiver) {
        try {
            return field.getLong(receiver);
        } catch (Exception e) {
        }
        return 0;
    }

    public void set(Object receiver, long value) {
        try {
            field.setLong(receiver, value);
        } catch (Exception e) {
        }
    }
}
